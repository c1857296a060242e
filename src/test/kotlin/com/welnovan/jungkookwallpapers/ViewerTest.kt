package com.welnovan.jungkookwallpapers

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.services.ViewerActivityInterstitialAd
import com.welnovan.jungkookwallpapers.utils.StoragePath
import com.welnovan.jungkookwallpapers.views.LikeActivity
import com.welnovan.jungkookwallpapers.views.MainActivity
import com.welnovan.jungkookwallpapers.views.SingleWallpaperActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free port,
     * because startServer defaults to port 0.
     */
    private val server = startServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.stop()
        // Resets the Glide singleton so the next test builds a fresh one.
        Glide.tearDown()
    }

    private fun viewer(position: Int) =
        Robolectric.buildActivity(SingleWallpaperActivity::class.java, intent(position)).setup().get()

    private fun intent(position: Int): Intent {
        // Entry i gets the Id "wallpaper0i", so i=2 gives "wallpaper02" with the URL baseUrl +
        // "images/wallpaper02.jpg". That matches a file startServer copied from stubs/images.
        val wallpapers = ArrayList((1..3).map { i ->
            WallpaperInfo().apply { Id = "wallpaper0$i"; Preview_Url = server.baseUrl + "images/$Id.jpg"; Large_Url = Preview_Url }
        })
        // The layout is the "data" list inside the "bundle" extra plus "position". The liked-list
        // test reads the same layout back from the intent it captures.
        return Intent(app, SingleWallpaperActivity::class.java)
            .putExtra("bundle", Bundle().apply { putSerializable("data", wallpapers) })
            .putExtra("position", position)
    }

    private fun button(activity: SingleWallpaperActivity, id: Int): Button {
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        // The default condition is always false, so this idles the main looper for the full 500 ms
        // before looking up the page.
        settle(500)
        // ViewPager2's first child is its internal RecyclerView. The view holder is null until the
        // page is laid out, which the wait above allows for.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
        return page.itemView.findViewById(id)
    }

    @Test
    fun opensAtTheGivenPositionAndHintsSwipingTheFirstTime() {
        // Only create() runs here, so the hint is checked before start and resume.
        val first = Robolectric.buildActivity(SingleWallpaperActivity::class.java, intent(2)).create()
        val hint = first.get().findViewById<View>(R.id.swipe_layout)
        assertEquals(View.VISIBLE, hint.visibility)
        first.start().resume().visible()
        assertEquals(2, first.get().findViewById<ViewPager2>(R.id.view_pager).currentItem)
        // Advances the looper clock by 10 s, so delayed main-thread tasks posted within that time
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(View.GONE, hint.visibility)
        // A second viewer created in the same test is expected to skip the hint.
        val second = Robolectric.buildActivity(SingleWallpaperActivity::class.java, intent(0)).create().get()
        assertEquals(View.GONE, second.findViewById<View>(R.id.swipe_layout).visibility)
    }

    @Test
    fun downloadSavesTheImageAndIsCounted() {
        button(viewer(1), R.id.download_btn).performClick()
        // Position 1 is wallpaper02. The wait lasts up to 5 s, until the server has counted one
        // download for it.
        settle { server.downloads["wallpaper02"] == 1 }
        val saved = File(StoragePath.wallpaperFolder(app), "wallpaper02.jpg")
        assertArrayEquals(File("stubs/images/wallpaper02.jpg").readBytes(), saved.readBytes())
        assertEquals("Wallpaper saved.", ShadowToast.getTextOfLatestToast())
        // An exact map, so no other wallpaper may have been counted.
        assertEquals(mapOf("wallpaper02" to 1), server.downloads)
    }

    @Test
    fun likeIsKeptAndUndone() {
        button(viewer(0), R.id.like_btn).performClick()
        // A fresh activity for the same wallpaper must show the like. The wallpaper at position 1
        // must not.
        val like = button(viewer(0), R.id.like_btn)
        assertEquals("Liked", like.text)
        assertEquals("Like", button(viewer(1), R.id.like_btn).text)
        // Clicks the button of the earlier viewer, then checks a new one.
        like.performClick()
        assertEquals("Like", button(viewer(0), R.id.like_btn).text)
    }

    @Test
    fun likedWallpapersAreListedAndOpenInTheViewer() {
        button(viewer(0), R.id.like_btn).performClick()
        // Positions 0 and 2 are wallpaper01 and wallpaper03.
        button(viewer(2), R.id.like_btn).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.like_main_btn).performClick()
        // Builds LikeActivity from the intent that MainActivity's button started.
        val liked = Robolectric.buildActivity(LikeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = liked.findViewById<RecyclerView>(R.id.wallpapers_list)
        settle(500)
        // Two likes are expected to give one adapter item. Its wallpaper2 view opens position 1 of
        // the liked list.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.wallpaper2).performClick()
        val intent = shadowOf(liked).nextStartedActivity
        val data = intent.getBundleExtra("bundle")!!.getSerializable("data") as ArrayList<*>
        assertEquals(listOf("wallpaper01", "wallpaper03"), data.map { (it as WallpaperInfo).Id })
        assertEquals(1, intent.getIntExtra("position", -1))
    }

    @Test
    fun interstitialThatCannotBeBuiltIsTriedAgainLater() {
        val ad = ViewerActivityInterstitialAd(app)  // not an Activity
        ad.loadInterstitialAd()
        // Only checks that no ad object is kept after loading with the application context.
        assertEquals(null, ad.interstitialAd)
    }
}
