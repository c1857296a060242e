/*
 * Shows a swipeable full-screen pager of downloaded wallpapers handed over in the launching
 * intent, opened at the page the caller chose. The list and start index are read once in onCreate
 * and passed to the pager adapter, and every finish plays a fade transition.
 */
package com.welnovan.jungkookwallpapers.views

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welnovan.jungkookwallpapers.R
import com.welnovan.jungkookwallpapers.adapters.viewpageradapters.DownloadWallpaperViewPagerAdapter
import com.welnovan.jungkookwallpapers.databinding.ActivityViewDownloadWallpaperBinding

import java.util.ArrayList

class SingleDownloadWallpaperActivity : AppCompatActivity() {

    private lateinit var binding: ActivityViewDownloadWallpaperBinding
    private lateinit var data: ArrayList<String>
    private var index = 0
    private lateinit var downloadWallpaperViewPagerAdapter: DownloadWallpaperViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewDownloadWallpaperBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The "data" extra must hold an ArrayList of strings; a missing "position" extra makes the
        // pager start at page 0.
        data = intent.getSerializableExtra("data") as ArrayList<String>
        index = intent.getIntExtra("position", 0)
        downloadWallpaperViewPagerAdapter = DownloadWallpaperViewPagerAdapter(this, this@SingleDownloadWallpaperActivity, data)
        binding.viewPager.adapter = downloadWallpaperViewPagerAdapter
        // The current item is set only after the adapter is attached, because before that the
        // pager has no pages to move to.
        binding.viewPager.setCurrentItem(index)
    }


    /**
     * Overriding finish applies the fade on every way this screen closes, including back presses.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity)
    }
}
