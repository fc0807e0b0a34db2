package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * Same flow as the interstitial agent, on the SDK's one LevelPlay rewarded video ad unit; the
 * reward is reported as completion of the ad.
 */
internal class IronSourceRewardedAgent : MediationAgent(), LevelPlayRewardedVideoListener,
    IronSourceAdInfoHolder, ImpressionDataListener {

    override var mediationInfo: MediationInfo? = null
    override var adInfo: AdInfo? = null

    init {
        isWaitForPayments = true
    }

    override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

    override fun getIdentifier(): String = mediationInfo?.identifier ?: super.getIdentifier()

    override fun getNetwork(): String = mediationInfo?.net ?: "IronSource"

    override fun getCreativeIdentifier(): String? = adInfo?.auctionId

    override fun requestAd() {
        adInfo = null
        IronSource.setLevelPlayRewardedVideoListener(this)
        IronSource.loadRewardedVideo()
    }

    override fun showAd() {
        if (!IronSource.isRewardedVideoAvailable()) {
            showFailed("Ad Not Ready")
            return
        }
        IronSource.addImpressionDataListener(this)
        IronSource.showRewardedVideo()
    }

    override fun onAdReady(adInfo: AdInfo?) {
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
        IronSource.removeImpressionDataListener(this)
        showFailed(error?.errorMessage ?: "Empty error")
    }

    override fun onAdClicked(adInfo: AdInfo?) {
        onAdClicked()
    }

    override fun onAdRewarded(adInfo: AdInfo?) {
        onAdCompleted()
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        onAdClosed()
    }

    override fun onImpressionSuccess(ad: ImpressionData) {
        reportImpression(ad, adInfo)
    }

    override fun disposeAd() {
        super.disposeAd()
        IronSource.removeImpressionDataListener(this)
        adInfo = null
    }
}
