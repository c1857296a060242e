/*
 * Shows the wallpapers saved by LikedWallpapers in rows of two. It reuses the tab layout and
 * TabsWallpaperRecyclerAdapter, passing an empty ad list so no ads are placed.
 */
package com.welnovan.jungkookwallpapers.views

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnovan.jungkookwallpapers.adapters.recycleradapters.TabsWallpaperRecyclerAdapter
import com.welnovan.jungkookwallpapers.databinding.FragmentTabBinding
import com.welnovan.jungkookwallpapers.models.WallpaperRowInfo
import com.welnovan.jungkookwallpapers.utils.LikedWallpapers

// The liked wallpapers, in rows of two as in the tabs
class LikeActivity : AppCompatActivity() {

    private lateinit var binding: FragmentTabBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentTabBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.progressBarLayout.visibility = View.GONE
        binding.wallpapersList.layoutManager = LinearLayoutManager(this)
    }

    // Read again on each return, since the viewer can take a wallpaper out of the list
    override fun onStart() {
        super.onStart()
        // Each call decodes a fresh list, so the numbering below changes only these copies.
        val liked = LikedWallpapers.get(this)
        val rows = ArrayList<WallpaperRowInfo>()
        for ((i, wallpaper) in liked.withIndex()) {
            // Each position becomes the wallpaper's index in liked, which the adapter passes to
            // the viewer as its start page. Worked: five liked wallpapers give rows [0,1], [2,3]
            // and [4, empty], and tapping the last opens page 4.
            wallpaper.position = i.toString()
            if (i % 2 == 0) rows.add(WallpaperRowInfo().apply { wallpaper1 = wallpaper })
            else rows.last().wallpaper2 = wallpaper
        }
        // The same liked list is passed as the viewer's data, so the positions set above index
        // into it.
        binding.wallpapersList.adapter = TabsWallpaperRecyclerAdapter(this, liked, rows, ArrayList())
    }
}
