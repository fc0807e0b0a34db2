/*
 * Wraps a Yandex RewardedAd for the mediation agent, which is also the ad's event listener.
 * requestAd calls requestMainThread, and onRequestMainThread swaps rewardedAd for a newly loading
 * ad. SDK callbacks are forwarded: a reward goes to onAdCompleted, dismissal to onAdClosed, an
 * impression to trackRevenue, and a load failure to teardown plus handleLoadError. The rewardedAd
 * field is read by isAdCached and showAd and cleared by disposeAd and load failures.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexRewardedAgent(private val placement: String) : MediationAgent(),
    RewardedAdEventListener {

    init {
        setWaitForPayments(true)
    }

    private var rewardedAd: RewardedAd? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(rewardedAd)
        rewardedAd = null
    }

    override fun getCreativeIdentifier() = placement
    override fun getVersionInfo(): String = MobileAds.getLibraryVersion()

    override fun isAdCached(): Boolean {
        // Needs both the base agent's cached state and a live ad object.
        return super.isAdCached() && rewardedAd != null
    }

    override fun isShowWithoutNetwork(): Boolean {
        return false
    }

    override fun onAdDismissed() {
        onAdClosed()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        destroyMainThread(rewardedAd)
        // The field is cleared only after destroyMainThread has received it, which leaves
        // isAdCached false before the error goes out.
        rewardedAd = null
        handleLoadError(error)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is RewardedAd) target.destroy()
    }

    override fun onImpression(impressionData: ImpressionData?) {
        trackRevenue(impressionData)
    }

    override fun onLeftApplication() {
    }

    override fun onRequestMainThread() {
        // Every request creates a new ad object; the previous one is destroyed.
        rewardedAd?.destroy()
        val ad = RewardedAd(getContextService().context)
        ad.setAdUnitId(placement)
        ad.setRewardedAdEventListener(this)
        ad.loadAd(createAdRequest())
        rewardedAd = ad
    }

    override fun onReturnedToApplication() {
    }

    override fun onRewarded(reward: Reward) {
        onAdCompleted()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        val ad = rewardedAd
        // showFailed covers both a null ad and one whose isLoaded is still false.
        if (ad != null && ad.isLoaded) {
            ad.show()
        } else showFailed("Ad not ready")
    }

}
