/*
 * Drives a Yandex BannerAdView for the mediation banner agent, which also acts as the view's event
 * listener. requestAd calls requestMainThread, and onRequestMainThread tears down any earlier view
 * and loads a new one sized from getSize(). The adView field is what getView returns. On dispose
 * and on load failure it is passed to destroyMainThread and then nulled. onDestroyMainThread then
 * unhooks and destroys it.
 */
package com.cleversolutions.adapters.yandex

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

class YandexBannerAgent(private val placement: String) : MediationBannerAgent(),
    BannerAdEventListener {

    init {
        setWaitForPayments(true)
    }

    private var adView: BannerAdView? = null
    override fun getView() = adView

    override fun disposeAd() {
        super.disposeAd()
        // getView() is read before adView is cleared, so the view still reaches destroyMainThread.
        destroyMainThread(getView())
        adView = null
    }

    override fun getCreativeIdentifier() = placement
    override fun getVersionInfo(): String = MobileAds.getLibraryVersion()

    override fun onAdFailedToLoad(error: AdRequestError) {
        destroyMainThread(getView())
        adView = null
        handleLoadError(error)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is BannerAdView) {
            // Detaching the listener first stops the destroyed view from calling back into this
            // agent.
            target.setBannerAdEventListener(null)
            target.destroy()
        }
    }

    override fun onImpression(impressionData: ImpressionData?) {
        trackRevenue(impressionData)
    }

    override fun onLeftApplication() {
    }

    override fun onRequestMainThread() {
        var bannerView = getView()
        if (bannerView != null) {
            // A failure to destroy the old view is only logged, so the new request still goes
            // ahead.
            try {
                bannerView.setBannerAdEventListener(null)
                bannerView.destroy()
            } catch (ex: Throwable) {
                warning("Destroy view: $ex")
            }
        }
        adView = null
        // adView stays null until the visibility check passes, so if the Error is thrown, no view
        // is kept.
        bannerView = BannerAdView(getContext())
        bannerView.visibility = View.VISIBLE
        if (bannerView.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }
        adView = bannerView
        bannerView.setAdUnitId(placement)
        bannerView.setAdSize(AdSize.flexibleSize(getSize().width, getSize().height))
        bannerView.setBannerAdEventListener(this)
        bannerView.layoutParams = createAdaptiveLayout()
        bannerView.loadAd(createAdRequest())
    }

    override fun onReturnedToApplication() {
    }

    override fun requestAd() {
        requestMainThread()
    }

}
