/*
 * Runs an InMobi bid by creating the matching agent, having it preload, and turning the fetch
 * result into a bid price or a failure. bid picks a banner or interstitial agent, registers it,
 * and calls preload on the main thread. The agent's fetch callbacks return through onAgentSuccess
 * or onAgentFailure. Those ignore results from any agent other than the current one and post the
 * rest to handleResponse, which sets demand source, bid and expiry or reports the error. initAgent
 * returns that same agent, so it depends on bid having run first.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import androidx.annotation.MainThread
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus

class InMobiBiddingUnit(
    type: Int,
    data: MediationInfo,
    private val placementId: Long
) : BiddingUnit(type, data) {

    interface BiddingAgent {
        @MainThread
        fun preload(context: Context, bidding: InMobiBiddingUnit)
    }

    /**
     * This holds "InMobi" until a successful response replaces it with the adSourceName from the
     * bid info.
     */
    private var demandSource = "InMobi"

    fun setDemandSource(source: String) {
        demandSource = source
    }

    override fun getDemandSource(): String = demandSource

    override fun bid(request: BidRequest) {
        // Type 1 uses the banner agent, every other type the interstitial agent
        val impl = if (type == 1) {
            InMobiBannerAgent(placementId, this)
        } else {
            InMobiInterstitialAgent(placementId, this)
        }
        initAgentOnBidRequest(impl)
        val context = request.context
        // preload must run on the main thread. Any throw, including a failed BiddingAgent cast,
        // is posted back as a bid failure.
        CASHandler.main {
            try {
                // agent is the one registered by initAgentOnBidRequest above; both agent classes
                // shown implement BiddingAgent.
                val agent = agent as BiddingAgent
                agent.preload(context, this)
            } catch (e: Throwable) {
                CASHandler.post { onBidRequestFailed(e.toString()) }
            }
        }
    }

    override fun initAgent(): MediationAgent {
        // This throws if it is called before bid has registered an agent.
        return agent!!
    }

    private fun handleResponse(metaInfo: AdMetaInfo?, error: InMobiAdRequestStatus?) {
        // The branch depends on metaInfo alone, so any non-null metaInfo counts as success
        // whatever status comes with it.
        if (metaInfo != null) {
            // optString falls back to "InMobi" when the bid info has no adSourceName.
            setDemandSource(metaInfo.bidInfo.optString("adSourceName", "InMobi"))
            setBid(BidResponse(metaInfo.bid))
            setExpiredDelay()
            onRequestSuccess()
        } else {
            onBidRequestFailed(InMobiUtils.toBiddingError(error))
        }
    }

    private fun postResult(metaInfo: AdMetaInfo?, error: InMobiAdRequestStatus?) {
        CASHandler.post {
            handleResponse(metaInfo, error)
        }
    }

    fun onAgentSuccess(agent: MediationAgent, metaInfo: AdMetaInfo) {
        // Callbacks from an agent that is not this unit's current one are dropped, so stale
        // preloads cannot set a bid.
        if (this.agent != agent) return
        postResult(metaInfo, InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR))
    }

    fun onAgentFailure(agent: MediationAgent, error: InMobiAdRequestStatus) {
        if (this.agent != agent) return
        postResult(null, error)
    }
}
