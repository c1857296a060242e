// Stand-in for the ad SDK's native ads (see MaxAd.kt): the loader delivers no ad.
package com.applovin.mediation.nativeAds

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
}

class MaxNativeAdLoader(val adUnitId: String, context: Context) {
    fun setNativeAdListener(listener: MaxNativeAdListener) {}

    /**
     * Loads nothing in this stub, so neither listener callback fires, whereas the real SDK
     * requests an ad and reports success or failure.
     */
    fun loadAd(adView: MaxNativeAdView) {}
}

class MaxNativeAdView(val binder: MaxNativeAdViewBinder, activity: Activity?) : FrameLayout(activity!!)

class MaxNativeAdViewBinder(val mainView: View) {
    class Builder(private val mainView: View) {
        fun setTitleTextViewId(id: Int) = this
        fun setBodyTextViewId(id: Int) = this
        fun setAdvertiserTextViewId(id: Int) = this
        fun setIconImageViewId(id: Int) = this
        fun setMediaContentViewGroupId(id: Int) = this
        fun setOptionsContentViewGroupId(id: Int) = this
        fun setCallToActionButtonId(id: Int) = this
        fun build() = MaxNativeAdViewBinder(mainView)
    }
}
