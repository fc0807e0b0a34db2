package com.cleversolutions.adapters

import com.cleversolutions.adapters.inmobi.InMobiBannerAgent
import com.cleversolutions.adapters.inmobi.InMobiBiddingUnit
import com.cleversolutions.adapters.inmobi.InMobiInterstitialAgent
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.services.CASCore
import com.inmobi.sdk.InMobiSdk
import org.json.JSONObject

class InMobiAdapter : MediationAdapter("InMobi") {

    override fun getVersion(): String = InMobiSdk.getVersion()

    /**
     * The account id comes from the network's settings entry; the SDK rejects an empty one.
     */
    override fun initMain() {
        val accountId = getSettings()?.getString("accountId").orEmpty()
        InMobiSdk.init(CASCore.instance.contextService.context, accountId, buildConsent()) { error ->
            onInitialized(error)
        }
    }

    /**
     * The GDPR consent, sent as "1" or "0" and only when the user's choice is known.
     */
    private fun buildConsent(): JSONObject {
        val consent = JSONObject()
        CASCore.instance.privacySettings.hasConsentGDPR("InMobi")?.let { gdpr ->
            consent.put("gdpr_consent", if (gdpr) "1" else "0")
        }
        return consent
    }

    override fun initAgent(type: Int, info: MediationInfo): MediationAgent? {
        return when (type) {
            1 -> InMobiBannerAgent(placementOf(info), null)
            2, 4 -> InMobiInterstitialAgent(placementOf(info), null)
            else -> null
        }
    }

    override fun initBidding(type: Int, info: MediationInfo): BiddingUnit? {
        return if (type == 1 || type == 2 || type == 4) InMobiBiddingUnit(type, info, placementOf(info))
        else null
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        InMobiSdk.setApplicationMuted(muted)
    }

    /**
     * A missing or non-numeric placement becomes 0, which the SDK fails as an invalid request.
     */
    private fun placementOf(info: MediationInfo) = info.getString("placement").toLongOrNull() ?: 0L
}
