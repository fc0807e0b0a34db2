/*
 * Runs a bid for one ad type by loading an IronSource agent and turning its loaded AdInfo into a
 * bid price. bid picks the agent class from type and starts its request. onLoaded then maps the
 * ad's network name to a demand source and derives a CPM. It attaches a MediationInfo collected
 * earlier by tryConnectingMediation and sets the bid. demandSource is reset to "IronSource" on
 * each bid, so a previous winner's name does not carry over.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import java.util.Locale

internal class IronSourceBiddingUnit(
    type: Int,
    data: MediationInfo
) : BiddingUnit(type, data) {

    private val mediations = ArrayList<MediationInfo>(8)
    private var demandSource = "IronSource"

    fun setDemandSource(newValue: String) {
        demandSource = newValue
    }

    override fun bid(request: BidRequest) {
        setDemandSource("IronSource")
        // Ad type: 1 - banner, 2 - interstitial, 4 - rewarded
        val newAgent = when (type) {
            1 -> IronSourceBannerAgent()
            2 -> IronSourceInterstitialAgent()
            4 -> IronSourceRewardedAgent()
            else -> throw NoWhenBranchMatchedException()
        }
        initAgentOnBidRequest(newAgent)
        setSelfLoadListenerFor(newAgent)
        newAgent.beginRequest()
    }

    override fun initAgent(): MediationAgent = agent!!

    override fun getDemandSource(): String = demandSource

    /**
     * The unit counts as cached only when the base unit and the current agent both report cached;
     * a null agent gives false.
     */
    override fun isAdCached(): Boolean = super.isAdCached() &&
            agent?.isAdCached() == true

    override fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean {
        // Only the "is" key is collected. Entries are appended in order, duplicates included, and
        // the first one whose net matches wins in onLoaded.
        if (mediation == "is") {
            mediations.add(data)
            return true
        }
        return false
    }

    override fun onLoaded(agent: MediationAgent) {
        // Check that agent is last bidding loading agent
        if (this.agent != agent) return

        // Additional validation ad information before loaded
        val adInfo = (agent as? IronSourceAdInfoHolder)?.adInfo
        if (adInfo == null) {
            onBidRequestFailed("Loaded but ad info is null")
            return
        }

        // Map raw ad network name to demand source name
        val rawNetwork = adInfo.adNetwork.lowercase(Locale.ENGLISH)
        agent.log("Loaded raw network name: $rawNetwork")
        // Unlisted names fall back to "IronSource". For example, "UnityAds" lowercases to
        // "unityads" and maps to "Unity".
        demandSource = when (rawNetwork) {
            "admob" -> "AdMob"
            "facebook" -> "Facebook"
            "unityads" -> "Unity"
            "ironsource" -> "IronSource"
            "pangle" -> "Pangle"
            "vungle" -> "Vungle"
            "tapjoy" -> "Tapjoy"
            "adcolony" -> "AdColony"
            "inmobi" -> "InMobi"
            "mytarget" -> "myTarget"
            "meta" -> "Facebook"
            "mintegral" -> "Mintegral"
            else -> "IronSource"
        }

        // Resolve price from impression revenue or fallback values
        val impressionPrice = adInfo.revenue
        val optimalPrice: Double
        // Revenue is per impression, so multiplying by 1000 gives CPM: 0.0025 becomes 2.5. Null or
        // non-positive revenue takes the fallback branch.
        if (impressionPrice != null && impressionPrice > 0) {
            setPriceAccuracy(1)
            optimalPrice = impressionPrice * 1000.0
        } else {
            agent.warning("Loaded with unknown price from $demandSource with encrypted CPM ${adInfo.encryptedCPM}")
            setPriceAccuracy(2)
            // Facebook-like sources use the stored Facebook eCPM for this type. Other sources use
            // the previous price if it is positive, else 0.001.
            optimalPrice = if (demandSource == "Facebook" || rawNetwork.contains(
                    "facebook",
                    true
                ) || rawNetwork.contains("audience", true)
            ) {
                BiddingUnit.findNetworkECPM("Facebook", type)
            } else if (lastPrice > 0) lastPrice else 0.001
        }

        // Apply available mediation info to ad info holder
        val adMediationInfo = mediations.firstOrNull { it.net == demandSource }
        (agent as? IronSourceAdInfoHolder)?.mediationInfo = adMediationInfo

        setBid(BidResponse(optimalPrice))
        setExpiredDelay()
        super.onLoaded(agent)
    }
}
