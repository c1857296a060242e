/*
 * Shows a swipeable pager of wallpapers that opens at a chosen position, with a banner ad at the
 * bottom and interstitial ads on entry and on each page change. onCreate takes the wallpaper list
 * and position from the saved "bundleWall" bundle when the activity is recreated, and otherwise
 * from the launching intent; onSaveInstanceState writes them back under the same keys. On entry it
 * either loads an interstitial after a delay or shows one that is already ready. While the "Swipe
 * Animation" preference is "New", a swipe hint plays left and right animations in turn, then hides
 * itself and stores "Old".
 */
package com.welnovan.jungkookwallpapers.views

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.welnovan.jungkookwallpapers.R
import com.welnovan.jungkookwallpapers.adapters.viewpageradapters.SingleWallpaperViewPagerAdapter
import com.welnovan.jungkookwallpapers.databinding.ActivitySingleWallpaperViewerBinding
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.services.ViewerActivityInterstitialAd

class SingleWallpaperActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySingleWallpaperViewerBinding
    private var singleWallpaperViewPagerAdapter: SingleWallpaperViewPagerAdapter? = null
    private var data: ArrayList<WallpaperInfo>? = null
    /**
     * Pager position to open on; it falls back to 0 when no position is supplied.
     */
    private var index = 0
    private var interstitialAd: MaxInterstitialAd? = null
    private var savedState: Bundle? = null
    /**
     * Counts finished left-swipe hint animations; the hint stops when this reaches 3.
     */
    private var swipeCount: Int = 0
    /**
     * Delay in milliseconds (5 seconds) before the interstitial load is posted.
     */
    private val delayAd = 5000L

    /**
     * Packs the current list and position under the keys that onCreate reads back.
     */
    private fun saveState(): Bundle {
        val b = Bundle()
        b.putSerializable("data", data)
        b.putInt("position", index)
        return b
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate always sets savedState back to null, so after creation this builds a fresh
        // bundle from data and index.
        outState.putBundle("bundleWall", savedState ?: saveState())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySingleWallpaperViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On recreation, the nested bundle is read. On a first launch, the list comes from inside
        // the "bundle" extra, while "position" is a top-level intent extra.
        if (savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle("bundleWall")
        } else {
            data =
                intent.getBundleExtra("bundle")?.getSerializable("data") as ArrayList<WallpaperInfo>
            index = intent.getIntExtra("position", 0)
        }
        if (savedState != null) {
            data = savedState?.getSerializable("data") as ArrayList<WallpaperInfo>
            index = savedState?.getInt("position", 0)!!
        }
        // Cleared so that later saves reflect the current fields and not the restored bundle.
        savedState = null

        loadAd()

        // When checkInstance() returns true, the load runs 5 seconds later on the main looper.
        // Otherwise, the interstitial held by the singleton is shown at once, but only if it is
        // ready.
        if (ViewerActivityInterstitialAd.checkInstance()) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                ViewerActivityInterstitialAd.getInstance(this).loadInterstitialAd()
            }, delayAd)
        } else {
            interstitialAd =
                ViewerActivityInterstitialAd.getInstance(this).interstitialAd
            if (interstitialAd != null) {
                if (interstitialAd!!.isReady) {
                    interstitialAd!!.showAd()
                }
            }
        }

        val preferences = getSharedPreferences("Simple Wallpaper", Context.MODE_PRIVATE)
        // A missing preference counts as "New", so the hint appears until it is marked "Old".
        if (preferences.getString("Swipe Animation", "New") == "New") {
            binding.swipeLayout.visibility = View.VISIBLE
            val swipeToLeft = AnimationUtils.loadAnimation(this, R.anim.move_to_left)
            val swipeToRight = AnimationUtils.loadAnimation(this, R.anim.move_to_right)
            binding.swipeButton.startAnimation(swipeToLeft)
            swipeToLeft.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // Only left animations are counted. The sequence is left(1), right, left(2),
                    // right, left(3), and then the hint is hidden, so left plays three times and
                    // right twice.
                    swipeCount += 1
                    if (swipeCount == 3) {
                        binding.swipeLayout.visibility = View.GONE
                        val preferenceEditor = preferences.edit()
                        preferenceEditor.putString("Swipe Animation", "Old")
                        preferenceEditor.apply()
                    } else {
                        binding.swipeButton.startAnimation(swipeToRight)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

            })
            swipeToRight.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // Each right animation hands back to the left one, which continues the loop
                    // until the count stops it.
                    binding.swipeButton.startAnimation(swipeToLeft)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

            })
        }

        // data must be non-null here, so either the saved state or the intent has to supply the
        // list.
        singleWallpaperViewPagerAdapter = SingleWallpaperViewPagerAdapter(this, this, data!!)
        binding.viewPager.adapter = singleWallpaperViewPagerAdapter
        binding.viewPager.setCurrentItem(index)

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The interstitial is fetched again on every page selection, so a newly loaded ad
                // is picked up and shown once it is ready.
                interstitialAd =
                    ViewerActivityInterstitialAd.getInstance(this@SingleWallpaperActivity).interstitialAd
                if (interstitialAd != null) {
                    if (interstitialAd!!.isReady) {
                        interstitialAd!!.showAd()
                    }
                }
            }
        })
    }

    /**
     * Builds a full-width banner whose ad unit comes from a string resource and whose height comes
     * from a dimension resource. It is added to the adView container before loading. Any exception
     * is swallowed, so the screen still shows without a banner.
     */
    private fun loadAd() {
        try {
            val adView = MaxAdView(resources.getString(R.string.download_banner_ad), this)
            val height = resources.getDimensionPixelSize(R.dimen.banner_height)
            adView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
            )
            adView.setBackgroundColor(Color.TRANSPARENT)
            binding.adView.addView(adView)
            adView.loadAd()
        } catch (_: Exception) {
        }
    }

    override fun finish() {
        super.finish()
        // Replaces the closing transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
