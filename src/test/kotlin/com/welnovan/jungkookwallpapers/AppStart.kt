package com.welnovan.jungkookwallpapers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.welnovan.jungkookwallpapers.views.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.WallpaperServer
import java.io.File

// The README's start command, not a test: starts the stand-in wallpaper server on stubs/images, runs
// the app's launcher activity under Robolectric (the Android host here), lets it settle and prints
// what its screen shows.
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = WallpaperServer(File("stubs/images")).start()
        pointAt(server.baseUrl)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(3000)
        println("\n== ${activity.javaClass.simpleName}, against the wallpaper server on ${server.baseUrl}")
        show(activity.window.decorView, "")
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        println("Drawer: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        server.stop()
    }

    private fun show(view: View, indent: String) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is RecyclerView && view.parent !is ViewPager2) println("${indent}List: ${view.adapter?.itemCount ?: 0} rows")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
