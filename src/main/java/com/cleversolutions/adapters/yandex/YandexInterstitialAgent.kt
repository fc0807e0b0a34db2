/*
 * Wraps a Yandex InterstitialAd for the mediation agent, which also serves as the ad's event
 * listener. requestAd calls requestMainThread, and onRequestMainThread replaces interstitialAd
 * with a freshly loading ad. The SDK callbacks then feed the agent: dismissal goes to onAdClosed,
 * a load failure to teardown plus handleLoadError, and an impression to trackRevenue. showAd and
 * isAdCached both read interstitialAd, which disposeAd and load failures clear.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

class YandexInterstitialAgent(private val placement: String) : MediationAgent(),
    InterstitialAdEventListener {

    init {
        setWaitForPayments(true)
    }

    private var interstitialAd: InterstitialAd? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitialAd)
        interstitialAd = null
    }

    override fun getCreativeIdentifier() = placement
    override fun getVersionInfo(): String = MobileAds.getLibraryVersion()
    override fun isAdCached(): Boolean {
        // Counts as cached only when the base agent agrees and an ad object exists.
        return super.isAdCached() && interstitialAd != null
    }

    override fun isShowWithoutNetwork(): Boolean {
        return false
    }

    override fun onAdDismissed() {
        onAdClosed()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        // The failed ad is destroyed and dropped before the error is reported, so isAdCached is
        // already false by then.
        destroyMainThread(interstitialAd)
        interstitialAd = null
        handleLoadError(error)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is InterstitialAd) target.destroy()
    }

    override fun onImpression(impressionData: ImpressionData?) {
        trackRevenue(impressionData)
    }

    override fun onLeftApplication() {
    }

    override fun onRequestMainThread() {
        // Every request creates a new ad object; the previous one is destroyed.
        interstitialAd?.destroy()
        val ad = InterstitialAd(getContextService().context)
        ad.setAdUnitId(placement)
        ad.setInterstitialAdEventListener(this)
        ad.loadAd(createAdRequest())
        interstitialAd = ad
    }

    override fun onReturnedToApplication() {
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        val ad = interstitialAd
        // A missing ad and one that is still loading both end in showFailed rather than show.
        if (ad != null && ad.isLoaded) {
            ad.show()
        } else showFailed("Ad not ready")
    }
}
