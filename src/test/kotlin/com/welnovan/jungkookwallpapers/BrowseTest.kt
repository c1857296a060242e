/*
 * Runs the main screen under Robolectric against a local wallpaper server. It checks that a tab
 * shows its first page of rows, loads the next page on scroll, and opens the viewer with the right
 * data and click count. Other cases cover a failed load retried once the server is back and an
 * HTTP error that shows the failed view without a toast. The last case covers a tab restored from
 * the back stack. After each test, the current server is stopped and Glide is torn down.
 */
package com.welnovan.jungkookwallpapers

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.views.MainActivity
import com.welnovan.jungkookwallpapers.views.SingleWallpaperActivity
import com.welnovan.jungkookwallpapers.views.fragments.TabsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * A var because the failed-load test replaces it with a server restarted on the same port, and
     * tearDown stops whichever one is current.
     */
    private var server = startServer()

    @After
    fun tearDown() {
        server.stop()
        // Clears Glide's singleton so the next test builds a fresh one.
        Glide.tearDown()
    }

    @Test
    fun tabShowsPagesOfEightRowsAndOpensTheViewer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.wallpapers_list)
        settle { list.adapter?.itemCount == 8 }
        // The first page is eight rows, that is 16 wallpapers.
        assertEquals(8, list.adapter!!.itemCount)

        list.smoothScrollToPosition(7)
        settle { list.adapter!!.itemCount == 10 }
        // Scrolling to the last row loads the rest. The result is 10 items, with no ad between
        // them, holding the 20 wallpapers the viewer receives below.
        assertEquals(10, list.adapter!!.itemCount)

        // the 3rd wallpaper is the first of the second row
        list.scrollToPosition(1)
        settle(500)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.wallpaper1).performClick()
        // Robolectric records the started intent instead of launching the viewer.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SingleWallpaperActivity::class.java.name, intent.component!!.className)
        // The adapter sends the tapped wallpaper's index in the full list.
        assertEquals(2, intent.getIntExtra("position", -1))
        val data = intent.getBundleExtra("bundle")!!.getSerializable("data") as ArrayList<*>
        // The viewer gets every loaded wallpaper, not only the tapped row.
        assertEquals(20, data.size)
        val id = (data[2] as WallpaperInfo).Id!!
        // The click is reported asynchronously, so the test waits until the server has counted
        // exactly one for that Id.
        settle { server.clicks[id] == 1 }
        assertEquals(mapOf(id to 1), server.clicks)
    }

    @Test
    fun failedLoadShowsReloadThatLoadsOnceTheServerIsUp() {
        // The port is kept so the restarted server answers at the base URL the app is already
        // using.
        val port = URI(server.baseUrl).port
        server.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val failed = activity.findViewById<View>(R.id.failed_to_load)
        settle { failed.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, failed.visibility)
        // A connection failure shows this toast; the HTTP error case below shows none.
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast())

        // The reload below must reach this new server on the old port.
        server = startServer(port)
        activity.findViewById<View>(R.id.reload_btn).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.wallpapers_list)
        settle { list.adapter?.itemCount == 8 }
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(View.GONE, failed.visibility)
    }

    @Test
    fun serverErrorShowsTheFailedViewWithoutToast() {
        // A path that does not exist on the running server, so requests get an HTTP error response
        // rather than a connection failure.
        pointAt(server.baseUrl + "missing/")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val failed = activity.findViewById<View>(R.id.failed_to_load)
        settle { failed.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, failed.visibility)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun tabBackFromTheBackStackShowsItsFirstPageThenTheNext() {
        // A bare FragmentActivity hosts the tab alone; the theme is set before the container is
        // inflated.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        activity.setContentView(FrameLayout(activity).apply { id = 1 })
        val tab = TabsFragment(activity, "recent")
        activity.supportFragmentManager.beginTransaction().replace(1, tab).commitNow()
        // Looked up on each use, since the tab's view is rebuilt after the back-stack round trip.
        fun list() = tab.requireView().findViewById<RecyclerView>(R.id.wallpapers_list)
        settle { list().adapter?.itemCount == 8 }
        list().smoothScrollToPosition(7)
        settle { list().adapter!!.itemCount == 10 }

        // Replacing the tab with an empty Fragment on the back stack destroys the tab's view but
        // keeps the fragment, and popping it rebuilds the view.
        activity.supportFragmentManager.beginTransaction().replace(1, Fragment()).addToBackStack(null).commit()
        settle(300)
        activity.supportFragmentManager.popBackStack()
        settle(300)
        // The rebuilt list starts again at the first page (8, not 10), and scrolling loads the
        // next page once more.
        assertEquals(8, list().adapter!!.itemCount)
        list().scrollToPosition(0)
        settle(300)
        list().smoothScrollToPosition(7)
        settle { list().adapter!!.itemCount == 10 }
        assertEquals(10, list().adapter!!.itemCount)
    }
}
