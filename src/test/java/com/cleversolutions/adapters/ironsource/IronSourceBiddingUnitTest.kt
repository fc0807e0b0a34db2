/*
 * Unit-tests how IronSourceBiddingUnit turns a loaded agent's AdInfo into demand source, price and
 * accuracy, and how IronSource load errors map to agent error codes. The load helper reuses one
 * unit across calls, so the price from an earlier load can carry into a later one, as the
 * undisclosed-revenue case shows.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.idle
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceBiddingUnitTest {
    /**
     * Binds a fresh rewarded agent to the unit, gives it an AdInfo with the network and revenue,
     * and reports it loaded. It returns the unit's demand source, cpm and price accuracy, plus the
     * agent's network.
     */
    private fun IronSourceBiddingUnit.load(network: String, revenue: Double?): List<Any> {
        val agent = IronSourceRewardedAgent()
        initAgentOnBidRequest(agent)
        agent.adInfo = AdInfo(network, revenue, "", "auction")
        onLoaded(agent)
        return listOf(demandSource, cpm, priceAccuracy, agent.network)
    }

    @Test
    fun onLoadedMapsNetworkAndPrice() {
        val unit = IronSourceBiddingUnit(4, MediationInfo("IronSource", null, null))
        // With Unity connected under "is", a UnityAds win is credited to Unity: revenue 0.0025
        // becomes cpm 2.5 with accuracy 1.
        unit.tryConnectingMediation("is", MediationInfo("Unity", null, null))
        assertEquals(listOf("Unity", 2.5, 1, "Unity"), unit.load("UnityAds", 0.0025))
        // Undisclosed revenue: the last price, Facebook's waterfall eCPM (none here: 0.001).
        assertEquals(listOf("AdMob", 2.5, 2, "IronSource"), unit.load("AdMob", null))
        assertEquals(listOf("Facebook", 0.001, 2, "IronSource"), unit.load("meta", 0.0))
        // A new unit has no earlier price, so undisclosed revenue gives 0.001 with accuracy 2.
        val fresh = IronSourceBiddingUnit(4, MediationInfo("IronSource", null, null))
        assertEquals(listOf("IronSource", 0.001, 2, "IronSource"), fresh.load("Mystery", null))
    }

    @Test
    fun loadErrorsMapToAdErrorCodes() {
        // Of the seven inputs, null and 999 give 0, 509 and 606 give 3, 520 gives 2, and 508 and
        // 510 give 6.
        val codes = listOf(null, 509, 606, 520, 508, 510, 999).map { code ->
            val agent = IronSourceRewardedAgent()
            reportLoadError(agent, code?.let { IronSourceError(it, "error") })
            // One idle round runs the posted work before errorCode is read.
            idle(1)
            agent.errorCode
        }
        assertEquals(listOf(0, 3, 3, 2, 6, 6, 0), codes)
    }
}
