/*
 * Keeps one shared loader for an AppLovin MAX interstitial ad. Once it starts loading, it loads
 * again 10 seconds after the ad is hidden, after a load or display failure, or after an exception
 * while creating it. The context set through getInstance must be an Activity, because
 * loadInterstitialAd casts it.
 */
package com.welnovan.jungkookwallpapers.services

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.welnovan.jungkookwallpapers.R

// to Load advertisements
class ViewerActivityInterstitialAd (private var activityContext: Context) {

    /**
     * Holds one shared instance. Each getInstance call hands it the caller's context, which later
     * loads use.
     */
    companion object {
        private var instance: ViewerActivityInterstitialAd? = null

        fun getInstance(activityContext: Context): ViewerActivityInterstitialAd {
            if (instance == null) {
                instance = ViewerActivityInterstitialAd(activityContext)
            }
            // Replaced on every call, so later loads use the latest caller's context.
            instance!!.activityContext = activityContext
            return instance!!
        }

        fun checkInstance():Boolean{
            // Returns true when no instance exists yet.
            return instance == null
        }

    }

    var interstitialAd: MaxInterstitialAd? = null
    /**
     * 10 seconds (10000 ms).
     */
    private val delayAd = 1000L * 10L

    fun loadInterstitialAd(){
        try {
            // Each load builds a new ad object, replacing the field. A non-Activity context makes
            // the cast throw, which the catch below turns into a retry.
            interstitialAd = MaxInterstitialAd(activityContext.resources.getString(R.string.download_interstitial_ad),activityContext as Activity)
            interstitialAd!!.setListener(object:MaxAdListener{
                override fun onAdLoaded(ad: MaxAd) { }

                override fun onAdHidden(ad: MaxAd) {
                    // Once the shown ad is closed, a fresh one is loaded after the delay.
                    Handler(Looper.getMainLooper()).postDelayed( { loadInterstitialAd() }, delayAd)
                }

                override fun onAdClicked(ad: MaxAd) { }
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    Handler(Looper.getMainLooper()).postDelayed( { loadInterstitialAd() }, delayAd)
                }

                override fun onAdDisplayed(ad: MaxAd) { }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    Handler(Looper.getMainLooper()).postDelayed( { loadInterstitialAd() }, delayAd)
                }

            })
            interstitialAd?.loadAd()
        }
        catch (e:Exception){
            // Any exception from creating or loading the ad schedules another attempt, so attempts
            // repeat every 10 seconds while they keep failing.
            Handler(Looper.getMainLooper()).postDelayed( { loadInterstitialAd() }, delayAd)
        }

    }

}
