// Stand-in for the ad SDK's banner and interstitial (see MaxAd.kt): no ad is ever loaded.
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdListener

class MaxAdView(val adUnitId: String, context: Context) : FrameLayout(context) {
    fun loadAd() {}
}

class MaxInterstitialAd(val adUnitId: String, activity: Activity) {
    val isReady = false

    fun setListener(listener: MaxAdListener) {}

    fun loadAd() {}

    fun showAd() {}
}
