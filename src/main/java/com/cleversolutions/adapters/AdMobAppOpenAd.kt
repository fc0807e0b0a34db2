/*
 * Loads and shows one app-open ad of the network for one ad unit id, and reports its state to the
 * mediation's callbacks and analytics. loadAd builds a request with the child-directed tag and
 * loads on the main thread: a success stores the ad and clears the error, and a failure keeps the
 * message and maps the code. show takes the stored ad, routes the full-screen events to the
 * AdCallback and shows it. The status getters read the stored ad and the last error.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.services.CASCore
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.AdError as NetworkAdError

/**
 * The app-open ad of one unit id. It is also the [AdStatusHandler] given to
 * [AdCallback.onShown]; [AdType] has no app-open type, so it reports [AdType.Interstitial].
 */
internal class AdMobAppOpenAd(private val adUnitId: String) : AppOpenAdAdapter, AdStatusHandler {
    /** The loaded ad while it was not shown. */
    @Volatile
    private var loadedAd: AppOpenAd? = null
    /**
     * The message of the last failed load. It is empty before any failure and after a success,
     * which is how getStatus tells Idle from Failed.
     */
    private var error = ""

    override fun isAdAvailable(): Boolean = loadedAd != null

    /**
     * Returns at once; the callback runs later, from the network's load callback.
     */
    override fun loadAd(context: Context, isTaggedForChildDirectedTreatment: Boolean, callback: LoadAdCallback?) {
        val request = AdRequest.Builder()
            .setTagForChildDirectedTreatment(isTaggedForChildDirectedTreatment)
            .build()
        // The network loads on the main thread and answers there.
        CASHandler.main {
            AppOpenAd.load(context, adUnitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    loadedAd = ad
                    // Clearing the error means that once this ad is shown and taken, getStatus
                    // reads Idle instead of an older failure.
                    error = ""
                    callback?.onAdLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Qualified with the outer class because the parameter named error shadows the
                    // field.
                    this@AdMobAppOpenAd.error = error.message
                    // For example, a no-fill code becomes AdError code 3; unknown codes become 0.
                    callback?.onAdFailedToLoad(AdError(toAdErrorCode(error.code)))
                }
            })
        }
    }

    override fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean) {
        // Reads the volatile field once, so the null check and the show use the same ad.
        val ad = loadedAd
        if (ad == null) {
            callback?.onShowFailed(AdError(AdError.CODE_NOT_READY).message)
            return
        }
        // Emptied before showing, so a second show call reports not ready instead of showing the
        // same ad again; the next show needs a new loadAd.
        loadedAd = null
        // Set before show so the events of this impression reach the callback.
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // Passes this object as the status handler, so the receiver reads the network, the
                // unit id and the zero price from the getters below.
                callback?.onShown(this@AdMobAppOpenAd)
            }

            override fun onAdClicked() {
                callback?.onClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                callback?.onClosed()
            }

            override fun onAdFailedToShowFullScreenContent(error: NetworkAdError) {
                callback?.onShowFailed(error.message)
            }
        })
        ad.setImmersiveMode(immersiveMode)
        ad.show(activity)
    }

    override fun getAdType() = AdType.Interstitial
    override fun getNetwork() = "AdMob"
    override fun getVersionInfo(): String = MobileAds.getVersion()
    override fun getIdentifier() = adUnitId
    override fun getImpressionDepth() = CASCore.instance.impressionDepth
    /**
     * The core's impression revenue is divided by a million: 2_500_000 gives 2.5.
     */
    override fun getLifetimeRevenue() = CASCore.instance.impressionRevenue / 1_000_000.0

    /** The network does not disclose the price of an app-open impression. */
    override fun getPriceAccuracy() = 2
    override fun getCpm() = 0.0
    override fun getCreativeIdentifier(): String? = null
    override fun isAdCached() = isAdAvailable()
    /**
     * Loaded while an ad is stored; otherwise Failed if the last load left a message, else Idle.
     */
    override fun getStatus() = if (isAdAvailable()) "Loaded" else if (error.isEmpty()) "Idle" else "Failed"
    override fun getError() = error

    override fun toggleIgnoreMode() {
    }

    companion object {
        /** The network's load error code as an [AdError] code. */
        private fun toAdErrorCode(code: Int): Int = when (code) {
            // Uses the same code numbers as the IronSource load errors: 3 no fill, 6 invalid
            // request, 2 network error.
            AdRequest.ERROR_CODE_NO_FILL -> 3
            AdRequest.ERROR_CODE_INVALID_REQUEST -> 6
            AdRequest.ERROR_CODE_NETWORK_ERROR -> 2
            else -> 0
        }
    }
}
