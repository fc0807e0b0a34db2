/*
 * Base of the bidding fullscreen agents: subclasses bind the SDK's single ad-unit listener and
 * supply load, readiness and show, while this class turns the LevelPlay callbacks into mediation
 * events. The ad info stored on ready ties later impression data to this agent's auction.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * A bidding ad of one of the SDK's LevelPlay fullscreen ad units: it exposes ad info and mediation
 * info to the bidding unit and is paid from the impression data of its show.
 */
internal abstract class IronSourceLevelPlayAgent : MediationAgent(), LevelPlayInterstitialListener,
    IronSourceAdInfoHolder, ImpressionDataListener {

    /**
     * Set through IronSourceAdInfoHolder; while null the agent reports IronSource and the base
     * identifier.
     */
    override var mediationInfo: MediationInfo? = null
    override var adInfo: AdInfo? = null

    init {
        isWaitForPayments = true
    }

    override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

    override fun getIdentifier(): String = mediationInfo?.identifier ?: super.getIdentifier()

    override fun getNetwork(): String = mediationInfo?.net ?: "IronSource"

    /**
     * The auction id of the loaded ad, or null before a load.
     */
    override fun getCreativeIdentifier(): String? = adInfo?.auctionId

    /**
     * Loads the ad unit; it has one listener, so the agent that loads takes it.
     */
    protected abstract fun load()

    protected abstract fun isReady(): Boolean

    protected abstract fun show()

    override fun requestAd() {
        // Cleared first, so an impression of an earlier auction no longer matches this agent.
        adInfo = null
        load()
    }

    override fun showAd() {
        if (!isReady()) {
            showFailed("Ad Not Ready")
            return
        }
        // Registered only when a show starts; removed again on show failure and on dispose.
        IronSource.addImpressionDataListener(this)
        show()
    }

    override fun onAdReady(adInfo: AdInfo?) {
        // Kept for reportImpression, which pays only impression data with this auction id.
        this.adInfo = adInfo
        onAdLoaded()
    }

    override fun onAdLoadFailed(error: IronSourceError?) {
        reportLoadError(this, error)
    }

    override fun onAdOpened(adInfo: AdInfo?) {
        onAdShown()
    }

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        // A failed show brings no impression, so the listener is dropped.
        IronSource.removeImpressionDataListener(this)
        showFailed(error?.errorMessage ?: "Empty error")
    }

    override fun onAdClicked(adInfo: AdInfo?) {
        onAdClicked()
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        onAdClosed()
    }

    override fun onImpressionSuccess(ad: ImpressionData) {
        // Impressions of other auctions, or any impression while no ad info is stored, are
        // ignored.
        reportImpression(ad, adInfo)
    }

    override fun disposeAd() {
        super.disposeAd()
        IronSource.removeImpressionDataListener(this)
        adInfo = null
    }
}
