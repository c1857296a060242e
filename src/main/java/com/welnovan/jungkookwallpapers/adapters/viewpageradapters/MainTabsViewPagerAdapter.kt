/*
 * Backs the main screen's ViewPager2 with three TabsFragment pages, each given one key from
 * tabNames. The page index picks the key, so reordering tabNames reorders the tabs.
 */
package com.welnovan.jungkookwallpapers.adapters.viewpageradapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.welnovan.jungkookwallpapers.views.fragments.TabsFragment

// The main screen's tabs, in the order of MainActivity's navLabels
class MainTabsViewPagerAdapter(activity: FragmentActivity, private val context: Context) :
    FragmentStateAdapter(activity) {
    private val tabNames = arrayOf("recent", "popular", "random")

    override fun getItemCount(): Int = tabNames.size

    override fun createFragment(position: Int): Fragment = TabsFragment(context, tabNames[position])
}
