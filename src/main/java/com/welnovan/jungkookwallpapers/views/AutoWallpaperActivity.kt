/*
 * Lists the saved wallpapers in a pager. On the button, it stores the chosen page and an interval
 * in the WallpaperPosition preferences and sets the Set Wallpaper flag. It then opens the system
 * live wallpaper chooser for AutoWallpaperService, which reads those values back when it draws.
 */
package com.welnovan.jungkookwallpapers.views

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.welnovan.jungkookwallpapers.adapters.viewpageradapters.DownloadWallpaperViewPagerAdapter
import com.welnovan.jungkookwallpapers.databinding.ActivityAutoWallpaperBinding
import com.welnovan.jungkookwallpapers.services.AutoWallpaperService
import com.welnovan.jungkookwallpapers.utils.StoragePath

// Picks the saved image to start with and the interval, then sets AutoWallpaperService as the live wallpaper
class AutoWallpaperActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAutoWallpaperBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutoWallpaperBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Listed as AutoWallpaperService lists them, so that a page's position is the service's
        val names = ArrayList(StoragePath.savedWallpapers(this).map { it.name })
        // The same list backs the pager and the empty check below, so the stored page index always
        // points into it.
        binding.viewPager.adapter = DownloadWallpaperViewPagerAdapter(this, this, names)

        binding.setWallpaperBtn.setOnClickListener {
            // With no saved files there is no page to store, so nothing is saved and the chooser
            // is not opened.
            if (names.isEmpty()) {
                Toast.makeText(this, "Download a wallpaper first.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Worked: empty or non-numeric text stores 1, and 0 or -3 are raised to 1, while 5
            // stores 5. The service rotates after that many minutes.
            getSharedPreferences("WallpaperPosition", Context.MODE_PRIVATE).edit()
                .putInt("interval", binding.interval.text.toString().toIntOrNull()?.coerceAtLeast(1) ?: 1)
                .putInt("position", binding.viewPager.currentItem)
                .apply()
            // Marks the coming start as a preview; the service sets the flag back to No when its
            // engine starts.
            getSharedPreferences("Set Wallpaper", Context.MODE_PRIVATE).edit()
                .putString("Is Preview", "Yes")
                .apply()
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, AutoWallpaperService::class.java))
            // The system chooser shows the service as a preview before the user applies it.
            startActivity(intent)
        }
    }
}
