/*
 * Wraps an InMobi full-screen interstitial for the mediation framework. The ad is loaded either
 * directly or by finishing a preload that a bid started. One InMobiInterstitial is created lazily,
 * by preload or by the first request, and it is reused; disposeAd only drops the reference. Fetch
 * callbacks feed the bidding unit, and load callbacks set the creative id and report loaded or
 * failed. Display callbacks map shown, closed, clicked, reward unlocked and display failure onto
 * the base agent's events. showAd calls show only when the SDK reports the ad ready.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import androidx.annotation.MainThread
import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

class InMobiInterstitialAgent(private val placementId: Long, bidding: InMobiBiddingUnit?)
    : MediationAgent(), InMobiBiddingUnit.BiddingAgent {

    private var interstitial: InMobiInterstitial? = null
    private val listener = InterstitialEventListener(bidding)

    private var creativeId: String? = null

    override fun getCreativeIdentifier() = creativeId

    override fun disposeAd() {
        super.disposeAd()
        interstitial = null
    }

    /**
     * After disposeAd clears the interstitial, this is false even if the base state says cached.
     */
    override fun isAdCached() = super.isAdCached() && interstitial != null

    override fun isShowWithoutNetwork() = false

    override fun getVersionInfo(): String = InMobiSdk.getVersion()

    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        // The passed context is used when it is an Activity; otherwise findActivity supplies one.
        val interstitial = interstitial ?: createInterstitial((context as? Activity) ?: findActivity())
        interstitial.preloadManager.preload()
    }

    override fun showAd() {
        val ad = interstitial
        // A missing or not-ready ad is reported through showFailed instead of calling show.
        if (ad == null || !ad.isReady) {
            showFailed("Ad not ready")
        } else ad.show()
    }

    override fun onRequestMainThread() {
        val interstitial = interstitial ?: createInterstitial(findActivity())
        // When a bidding unit is present, preload has already fetched the ad and the preload
        // manager finishes it. Without one, a normal load is made.
        if (listener.bidding != null) interstitial.preloadManager.load()
        else interstitial.load()
    }

    override fun requestAd() {
        requestMainThread()
    }

    @MainThread
    fun createInterstitial(activity: Activity): InMobiInterstitial {
        // The listener is fixed at construction, and assigning the field inside apply lets later
        // preload and request calls reuse this instance.
        return InMobiInterstitial(activity, placementId, listener).apply {
            setExtras(InMobiUtils.buildExtras(this@InMobiInterstitialAgent))
            interstitial = this
        }
    }

    private inner class InterstitialEventListener(val bidding: InMobiBiddingUnit?)
        : InterstitialAdEventListener() {

        override fun onAdLoadFailed(unit: InMobiInterstitial, adRequestStatus: InMobiAdRequestStatus) {
            val er = InMobiUtils.toBiddingError(adRequestStatus)
            onAdFailedToLoad(er.message, er.code)
        }

        override fun onAdFetchFailed(unit: InMobiInterstitial, adRequestStatus: InMobiAdRequestStatus) {
            bidding?.onAgentFailure(this@InMobiInterstitialAgent, adRequestStatus)
        }

        override fun onAdLoadSucceeded(unit: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            creativeId = adMetaInfo.creativeID
            onAdLoaded()
        }

        override fun onAdFetchSuccessful(unit: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            bidding?.onAgentSuccess(this@InMobiInterstitialAgent, adMetaInfo)
        }

        /**
         * Display failure gives no status, so a fixed "Internal" message is reported.
         */
        override fun onAdDisplayFailed(unit: InMobiInterstitial) {
            showFailed("Internal")
        }

        override fun onAdDisplayed(unit: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            onAdShown()
        }

        override fun onAdDismissed(unit: InMobiInterstitial) {
            onAdClosed()
        }

        override fun onAdClicked(unit: InMobiInterstitial, map: MutableMap<Any, Any>) {
            this@InMobiInterstitialAgent.onAdClicked()
        }

        /**
         * An unlocked reward is reported as completion of the ad.
         */
        override fun onRewardsUnlocked(unit: InMobiInterstitial, map: MutableMap<Any, Any>) {
            onAdCompleted()
        }
    }
}
