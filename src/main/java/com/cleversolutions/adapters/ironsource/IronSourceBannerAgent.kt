/*
 * Wraps an IronSource LevelPlay banner as a mediation banner agent. requestAd creates and loads a
 * layout, and the SDK listener callbacks are passed on as the agent's loaded, failed and clicked
 * events. The layout is held in bannerLayout, which backs getView, and also as a weak reference
 * stored through setBannerReference. Teardown only runs while that reference still points at this
 * agent's view. The AdInfo from a load supplies the creative id and impression reports, and the
 * bidding unit may set mediationInfo to change the reported identifier and network.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.lang.ref.WeakReference

internal class IronSourceBannerAgent : MediationBannerAgent(), LevelPlayBannerListener,
    IronSourceAdInfoHolder, ImpressionDataListener {

    override var mediationInfo: MediationInfo? = null
    var bannerLayout: IronSourceBannerLayout? = null
    override var adInfo: AdInfo? = null

    init {
        isWaitForPayments = true
    }

    private fun destroyBannerView() {
        val bannerView = view
        // Does nothing when the stored reference no longer points at this agent's view, so the
        // impression listener and the SDK banner are left untouched.
        if (bannerView != null && bannerReference()?.get() == bannerView) {
            setBannerReference(null)
            IronSource.removeImpressionDataListener(this)
            if (!bannerView.isDestroyed)
                IronSource.destroyBanner(bannerView)
        }
    }

    override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

    override fun getIdentifier(): String {
        return mediationInfo?.identifier ?: super.getIdentifier()
    }

    override fun getNetwork(): String {
        return mediationInfo?.net ?: "IronSource"
    }

    override fun getCreativeIdentifier(): String? {
        return adInfo?.auctionId
    }

    override fun getView(): IronSourceBannerLayout? = bannerLayout

    override fun onAdLoaded(adInfo: AdInfo?) {
        this.adInfo = adInfo
        // The impression listener is added only after a load and removed in destroyBannerView, so
        // impressions are reported with this load's adInfo.
        IronSource.addImpressionDataListener(this)
        onAdLoaded()
    }

    override fun onAdScreenPresented(info: AdInfo?) {
    }

    override fun onAdScreenDismissed(info: AdInfo?) {
    }

    override fun onAdLoadFailed(error: IronSourceError?) {
        reportLoadError(this, error)
    }

    override fun onAdClicked(info: AdInfo?) {
        onAdClicked()
    }

    override fun onAdLeftApplication(info: AdInfo?) {
    }

    override fun impressionComplete() {
        destroyBannerView()
        onAdFailedToLoad("Impression done", 1001, 0f)
    }

    override fun onImpressionSuccess(ad: ImpressionData) {
        reportImpression(ad, adInfo)
    }

    override fun requestAd() {
        adInfo = null
        // A live layout still held by the stored reference blocks a second request; adInfo has
        // already been cleared either way.
        if (bannerReference()?.get() != null) {
            onAdFailedToLoad("Instance already used", 0, 5f)
            return
        }
        val bannerLayout = IronSource.createBanner(findActivity(), bannerListenerFor(this))
        bannerLayout.layoutParams = createLayoutParams()
        bannerLayout.setLevelPlayBannerListener(this)
        setBannerReference(WeakReference(bannerLayout))
        IronSource.loadBanner(bannerLayout)
        this.bannerLayout = bannerLayout
    }

    override fun disposeAd() {
        super.disposeAd()
        // Must run before bannerLayout is nulled, because destroyBannerView reads view, which
        // returns bannerLayout.
        destroyBannerView()
        bannerLayout = null
        adInfo = null
    }
}
