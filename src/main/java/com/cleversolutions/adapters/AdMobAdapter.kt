package com.cleversolutions.adapters

import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.internal.services.CASCore
import com.google.android.gms.ads.MobileAds

/**
 * The "AdMob" network: it serves app-open ads only, so it makes no waterfall agents or bidding
 * units.
 */
class AdMobAdapter : MediationAdapter("AdMob") {

    override fun getVersion(): String = MobileAds.getVersion()

    override fun initMain() {
        MobileAds.initialize(CASCore.instance.contextService.context) { onInitialized(null) }
    }

    override fun initAppOpenAd(adUnitId: String, ad: CASAppOpen): AppOpenAdAdapter =
        AdMobAppOpenAd(adUnitId)
}
