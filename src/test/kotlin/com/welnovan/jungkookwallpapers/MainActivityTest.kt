/*
 * Checks MainActivity's drawer and exit flow under Robolectric. Each drawer item is chosen by
 * calling onNavigationItemSelected directly, and the intent it started is read back. The exit
 * dialog's buttons are pressed to see whether the activity finishes.
 */
package com.welnovan.jungkookwallpapers

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.welnovan.jungkookwallpapers.views.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server and a freshly set-up
     * activity; the server starts first.
     */
    private val server = startServer()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun tearDown() {
        server.stop()
        Glide.tearDown()
    }

    private fun select(id: Int): Intent? {
        val navView = activity.findViewById<NavigationView>(R.id.nav_view)
        activity.onNavigationItemSelected(navView.menu.findItem(id))
        // Null when the item started nothing. nextStartedActivity also takes the intent off the
        // queue, so each call sees only its own selection's intent.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun drawerItemsOpenTheirLinks() {
        val share = select(R.id.Share)!!
        // Share wraps a send intent in a chooser; the shared text ends with the app's store query.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith("details?id=com.welnovan.jungkookwallpapers"))
        assertEquals(Uri.parse("market://details?id=com.welnovan.jungkookwallpapers"), select(R.id.Rate_us)?.data)
        // Only the scheme is checked for More.
        assertEquals("market", select(R.id.More)?.data?.scheme)
        assertEquals(Uri.parse("https://apps.example/privacy-policy"), select(R.id.privacy_policy)?.data)
    }

    // The dialog's buttons answer through the main looper
    private fun answer(button: Int): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        // Running the main looper lets the click's handling finish before the caller checks the
        // dialog and activity.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun exitAndBackAskBeforeClosing() {
        select(R.id.Exit)
        // The positive answer closes the dialog and leaves the activity running.
        assertFalse(answer(AlertDialog.BUTTON_POSITIVE).isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // The negative answer to the back-press dialog is the one that finishes the activity.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }
}
