/*
 * Wraps an InMobi banner view for the mediation framework. The banner is loaded either directly or
 * by finishing a preload that a bid started. One InMobiBanner is created lazily inside a
 * FrameLayout container, which getView exposes, and it is reused across requests until disposeAd
 * hands it to destroyMainThread and clears the references. When a bidding unit is present, preload
 * runs first from the unit's bid; the fetch callbacks report the price to that unit, and a later
 * request completes the same ad through the preload manager. Load callbacks record the creative id
 * and report loaded or failed to the base agent.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk

class InMobiBannerAgent(private val placementId: Long, bidding: InMobiBiddingUnit?)
    : MediationBannerAgent(), InMobiBiddingUnit.BiddingAgent {

    private var banner: InMobiBanner? = null
    /**
     * The listener is built once per agent and holds the bidding unit; whether that unit is null
     * is what onRequestMainThread checks to pick a plain load over finishing a preload.
     */
    private val listener = BannerEventListener(bidding)

    private var bannerContainer: FrameLayout? = null
    override fun getView() = bannerContainer

    override fun disposeAd() {
        super.disposeAd()
        // The old banner goes to destroyMainThread before the fields are cleared, so the next
        // request or preload sees null and builds a fresh banner.
        destroyMainThread(banner)
        bannerContainer = null
        banner = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Targets other than an InMobiBanner get only the base handling.
        if (target is InMobiBanner) target.destroy()
    }

    private var creativeId: String? = null

    override fun getCreativeIdentifier() = creativeId

    override fun getVersionInfo(): String = InMobiSdk.getVersion()

    override fun onRequestMainThread() {
        // Reusing a banner that preload created is what lets the preload manager complete the ad
        // the bid was priced on.
        val banner = banner ?: createBanner(findActivity())
        // preload already fetched the ad for the bid, so with a bidding unit only the preload
        // manager's load completes it. Without bidding, a plain load is issued instead.
        if (listener.bidding != null) banner.preloadManager.load()
        else banner.load(findActivity())
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        // Creating the banner here when it is absent means the later onRequestMainThread finds
        // this same instance and finishes its preload.
        val banner = banner ?: createBanner(findActivity())
        banner.preloadManager.preload()
    }

    @MainThread
    fun createBanner(activity: Activity): InMobiBanner {
        // Any previous banner is destroyed before it is replaced; a failure is only logged so that
        // creation still goes ahead.
        try {
            banner?.destroy()
        } catch (er: Throwable) {
            warning("Destroy error: $er")
        }
        val inmobi = InMobiBanner(activity, placementId)
        // With auto refresh off, a new ad arrives only through onRequestMainThread or preload.
        inmobi.setEnableAutoRefresh(false)
        inmobi.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        inmobi.setListener(listener)
        inmobi.setExtras(InMobiUtils.buildExtras(this))
        // One set of layout params sizes the banner and, copied into RelativeLayout params, the
        // container that getView returns.
        val params = createLayoutParams()
        inmobi.layoutParams = params
        val container = FrameLayout(activity.applicationContext).apply {
            layoutParams = RelativeLayout.LayoutParams(params)
            addView(inmobi)
        }
        banner = inmobi
        bannerContainer = container
        return inmobi
    }

    private inner class BannerEventListener(val bidding: InMobiBiddingUnit?) : BannerAdEventListener() {

        /**
         * The creative id is stored before onAdLoaded, so getCreativeIdentifier already has it
         * when the load is reported.
         */
        override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
            creativeId = adMetaInfo.creativeID
            onAdLoaded()
        }

        override fun onAdLoadFailed(inMobiBanner: InMobiBanner, adRequestStatus: InMobiAdRequestStatus) {
            val er = InMobiUtils.toBiddingError(adRequestStatus)
            onAdFailedToLoad(er.message, er.code)
        }

        override fun onAdClicked(inMobiBanner: InMobiBanner, map: MutableMap<Any, Any>) {
            this@InMobiBannerAgent.onAdClicked()
        }

        /**
         * Fetch results come from preload and go only to the bidding unit, which drops them if
         * this agent is no longer its current one.
         */
        override fun onAdFetchSuccessful(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
            bidding?.onAgentSuccess(this@InMobiBannerAgent, adMetaInfo)
        }

        override fun onAdFetchFailed(inMobiBanner: InMobiBanner, adRequestStatus: InMobiAdRequestStatus) {
            bidding?.onAgentFailure(this@InMobiBannerAgent, adRequestStatus)
        }
    }
}
