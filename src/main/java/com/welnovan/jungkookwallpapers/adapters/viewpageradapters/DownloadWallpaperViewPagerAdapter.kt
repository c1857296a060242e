/*
 * Gives a ViewPager2 one AutoSingleWallpaperFragment per saved file name, in the order of data. A
 * page's index is the name's index in data, which is what AutoWallpaperActivity stores as the
 * chosen position.
 */
package com.welnovan.jungkookwallpapers.adapters.viewpageradapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.welnovan.jungkookwallpapers.views.fragments.AutoSingleWallpaperFragment

// One saved wallpaper a page, by its file name in the wallpapers folder
class DownloadWallpaperViewPagerAdapter(
    activity: FragmentActivity,
    private val context: Context,
    private val data: ArrayList<String>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = data.size

    override fun createFragment(position: Int): Fragment = AutoSingleWallpaperFragment(context, data[position])
}
