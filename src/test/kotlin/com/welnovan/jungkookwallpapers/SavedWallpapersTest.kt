/*
 * Exercises the saved-wallpaper features under Robolectric. It covers listing downloads and
 * opening one in the viewer, and storing the auto-wallpaper page and interval before the live
 * wallpaper chooser. It also drives AutoWallpaperService's engine directly to record which image
 * it draws at each step. Images are copied from stubs/images into StoragePath's folder. The engine
 * draws onto a proxy SurfaceHolder whose posted canvases are reduced to file names in drawn. The
 * main looper's clock is advanced by hand to step through the rotation.
 */
package com.welnovan.jungkookwallpapers

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Looper
import android.view.SurfaceHolder
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.welnovan.jungkookwallpapers.services.AutoWallpaperService
import com.welnovan.jungkookwallpapers.utils.StoragePath
import com.welnovan.jungkookwallpapers.views.AutoWallpaperActivity
import com.welnovan.jungkookwallpapers.views.DownloadActivity
import com.welnovan.jungkookwallpapers.views.MainActivity
import com.welnovan.jungkookwallpapers.views.SingleDownloadWallpaperActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SavedWallpapersTest {
    private val server = startServer()
    /**
     * The Robolectric application, whose preferences and files are the ones the activities and
     * service read.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.stop()
        Glide.tearDown()
    }

    // Three images in the wallpapers folder, in the order the app lists them
    private fun saveThree(): List<String> {
        // copyTo throws if a target file exists, so this is called at most once per test.
        StoragePath.wallpaperFolder(app).mkdirs()
        (1..3).forEach { File("stubs/images/wallpaper0$it.jpg").copyTo(File(StoragePath.wallpaperFolder(app), "wallpaper0$it.jpg")) }
        return StoragePath.savedWallpapers(app).map { it.name }
    }

    /**
     * Goes through MainActivity's drawer handler and builds the target from the intent it started,
     * so the drawer's wiring is covered too.
     */
    private fun <T : android.app.Activity> openFromDrawer(item: Int, type: Class<T>): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        return Robolectric.buildActivity(type, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun downloadsAreListedAndOpenInTheViewer() {
        val names = saveThree()
        val downloads = openFromDrawer(R.id.Downloads, DownloadActivity::class.java)
        val list = downloads.findViewById<RecyclerView>(R.id.wallpapers_list)
        settle(500)
        // Three files give three grid cells.
        assertEquals(3, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(downloads).nextStartedActivity
        // The viewer receives the file names in the listing's order.
        assertEquals(names, intent.getSerializableExtra("data"))
        val viewer = Robolectric.buildActivity(SingleDownloadWallpaperActivity::class.java, intent).setup().get()
        // Tapping the cell at position 1 opens the viewer on page 1.
        assertEquals(1, viewer.findViewById<ViewPager2>(R.id.view_pager).currentItem)
    }

    @Test
    fun autoWallpaperStoresThePageAndIntervalAndAsksForTheChooser() {
        val empty = openFromDrawer(R.id.auto_wallpaper, AutoWallpaperActivity::class.java)
        empty.findViewById<android.view.View>(R.id.set_wallpaper_btn).performClick()
        // With nothing saved, the button only shows a toast and starts no chooser.
        assertNull(shadowOf(empty).nextStartedActivity)
        assertEquals("Download a wallpaper first.", ShadowToast.getTextOfLatestToast())

        saveThree()
        val activity = openFromDrawer(R.id.auto_wallpaper, AutoWallpaperActivity::class.java)
        // Without smooth scrolling, the pager is on page 1 at once.
        activity.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        activity.findViewById<EditText>(R.id.interval).setText("5")
        activity.findViewById<android.view.View>(R.id.set_wallpaper_btn).performClick()
        val position = app.getSharedPreferences("WallpaperPosition", Context.MODE_PRIVATE)
        assertEquals(5, position.getInt("interval", 0))
        // 1 is the page chosen above, stored as the service's start position.
        assertEquals(1, position.getInt("position", 0))
        assertEquals("Yes", app.getSharedPreferences("Set Wallpaper", Context.MODE_PRIVATE).getString("Is Preview", null))
        // The started intent asks the system to preview this app's service as the live wallpaper.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(app, AutoWallpaperService::class.java),
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
    }

    /**
     * File names the engine drew, one per posted canvas, in order; filled by the proxy in
     * startEngine.
     */
    private val drawn = ArrayList<String>()

    private fun startEngine() {
        // The proxy answers lockCanvas with a fresh Canvas. On unlockCanvasAndPost, it reads the
        // Robolectric canvas description and keeps the part after the last slash up to .jpg,
        // adding .jpg back. For example, a path ending in wallpaper02.jpg gives wallpaper02.jpg.
        // Other calls return null.
        val holder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SurfaceHolder::class.java)) { _, method, args ->
            when (method.name) {
                "lockCanvas" -> Canvas()
                "unlockCanvasAndPost" -> drawn.add(shadowOf(args[0] as Canvas).description.substringAfterLast('/').substringBefore(".jpg") + ".jpg")
                else -> null
            }
        } as SurfaceHolder
        // onCreate hands the engine the proxy holder and onVisibilityChanged(true) makes it
        // visible. Idling the looper then runs whatever it posted for now.
        Robolectric.setupService(AutoWallpaperService::class.java).onCreateEngine().apply { onCreate(holder); onVisibilityChanged(true) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun serviceShowsTheChosenImageThenRotatesEveryInterval() {
        val names = saveThree()
        // commit writes synchronously, so the engine started next reads these values.
        app.getSharedPreferences("WallpaperPosition", Context.MODE_PRIVATE).edit().putInt("interval", 5).putInt("position", 1).commit()
        startEngine()  // the flag is unset, as when the chooser's preview starts
        assertEquals("No", app.getSharedPreferences("Set Wallpaper", Context.MODE_PRIVATE).getString("Is Preview", null))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        // Worked: starting at position 1 with interval 5, names[1] is drawn at start and again at
        // the first five-minute tick. The next two ticks draw names[2] and then wrap to names[0],
        // so three ticks make four draws.
        assertEquals(listOf(names[1], names[1], names[2], names[0]), drawn)

        // with the saved position past the images left, the rotation starts again at the first
        File(StoragePath.wallpaperFolder(app), names[0]).delete()
        // After the deletion only names[1] and names[2] remain, at indexes 0 and 1, so position 2
        // points past them.
        app.getSharedPreferences("WallpaperPosition", Context.MODE_PRIVATE).edit().putInt("position", 2).commit()
        drawn.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(listOf(names[1], names[2]), drawn)
    }

    @Test
    fun previewWithAStalePositionOrNoFolderDrawsNothing() {
        saveThree()
        // Position 3 is past the last of the three files, and this first engine starts with the
        // preview flag unset.
        app.getSharedPreferences("WallpaperPosition", Context.MODE_PRIVATE).edit().putInt("position", 3).commit()
        startEngine()
        StoragePath.wallpaperFolder(app).deleteRecursively()
        // The second engine starts as a preview with the folder gone.
        app.getSharedPreferences("Set Wallpaper", Context.MODE_PRIVATE).edit().putString("Is Preview", "Yes").commit()
        startEngine()
        // Neither engine draws anything.
        assertEquals(listOf<String>(), drawn)
    }
}
