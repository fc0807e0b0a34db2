package com.cleversolutions.adapters

import com.cleversolutions.adapters.vungle.VungleBannerAgent
import com.cleversolutions.adapters.vungle.VungleBiddingUnit
import com.cleversolutions.adapters.vungle.VungleFullscreenAgent
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.services.CASCore
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * Vungle: fullscreen and banner ads of a "placement", in the waterfall and through its RTB bid.
 * The app-level keys ("appId", "publisherId", "endPointId") come from the network's first
 * settings entry.
 */
class VungleAdapter : MediationAdapter("Vungle") {

    /**
     * The SDK version the agents report.
     */
    val requiredVersion = "6.12.1"

    val appID: String
        get() = settings?.getString("appId") ?: ""

    val publisherId: String
        get() = settings?.getString("publisherId") ?: ""

    /**
     * The id appended to the bid URL.
     */
    val endPointId: String
        get() = settings?.getString("endPointId") ?: ""

    override fun getVersion() = requiredVersion

    override fun initMain() {
        Vungle.init(appID, CASCore.contextService.context, object : InitCallback {
            override fun onSuccess() {
                onInitialized(null)
            }

            override fun onError(error: VungleException) {
                onInitialized(error.localizedMessage)
            }
        })
    }

    override fun initAgent(type: Int, info: MediationInfo): MediationAgent? {
        val placement = info.getString("placement")
        return when (type) {
            1 -> VungleBannerAgent(placement, null)
            2, 4 -> VungleFullscreenAgent(placement, null)
            else -> null
        }
    }

    override fun initBidding(type: Int, info: MediationInfo): BiddingUnit? {
        return when (type) {
            1, 2, 4 -> VungleBiddingUnit(type, info, info.getString("placement"), this)
            else -> null
        }
    }
}
