/*
 * Starts the Yandex SDK with the app context and reports success from its callback. Each waterfall
 * entry becomes one agent, chosen by type flag.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.yandex.YandexBannerAgent
import com.cleversolutions.adapters.yandex.YandexInterstitialAgent
import com.cleversolutions.adapters.yandex.YandexRewardedAgent
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.services.CASCore
import com.yandex.mobile.ads.common.MobileAds

/**
 * Yandex: waterfall banner, interstitial and rewarded ads of the entry's "placement" (ad unit id).
 */
class YandexAdapter : MediationAdapter("Yandex") {

    override fun getVersion(): String = MobileAds.getLibraryVersion()

    override fun initMain() {
        // No error is passed, so this reports success.
        MobileAds.initialize(CASCore.contextService.context) { onInitialized(null) }
    }

    override fun initAgent(type: Int, info: MediationInfo): MediationAgent? {
        val placement = info.getString("placement")
        // 1 banner, 2 interstitial and 4 rewarded each get their own agent class with the same
        // placement string; other types get none.
        return when (type) {
            1 -> YandexBannerAgent(placement)
            2 -> YandexInterstitialAgent(placement)
            4 -> YandexRewardedAgent(placement)
            else -> null
        }
    }
}
