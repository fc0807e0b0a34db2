/*
 * Runs Vungle bidding against a local backend that serves one settings document per manager id and
 * also answers bid requests. The tests cover a won rewarded bid and the request body sent for it,
 * a banner bid's impression, a bid endpoint that never answers, and a failed request. initManager
 * builds a manager, not in test mode, that points at the backend and at a given bid URL.
 * bidRewarded loads a rewarded ad and waits until its unit's status is Loaded or Failed. The
 * backend is stopped after each test.
 */
package com.cleversolutions.adapters.vungle

import android.app.Activity
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationInternalEvents
import com.cleversolutions.internal.ConfigRecorder
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.startBackend
import com.cleversolutions.internal.waitFor
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class VungleBiddingUnitTest {
    /**
     * The first pair sets the entry id to "Vungle_rewarded-bid".
     */
    private val bidder = network("Vungle", "placement" to "rewarded-bid", "appId" to "app-1",
        "publisherId" to "pub-1", "endPointId" to "ep-1")
    /**
     * An empty waterfall, with the bidder as the only entry in "zi".
     */
    private val settings = "{\"ze\":[],\"zi\":[$bidder]}"
    /**
     * All four ids share the same document; the manager id chosen by each test selects which file
     * the backend serves.
     */
    private val backend = startBackend("won" to settings, "failed" to settings, "silent" to settings,
        "banner" to settings)

    /**
     * Stops the backend so that its server does not outlive the test.
     */
    @After
    fun stop() = backend.stop()

    /**
     * A manager of the one format whose settings (from the backend) name Vungle's bid as the only
     * unit, posted to the given bid URL.
     */
    private fun initManager(activity: Activity, id: String, bidUrl: String, type: AdType): MediationManager {
        val listener = ConfigRecorder()
        val manager = CAS.buildManager().withCasId(id).withAdTypes(type)
            .withMediationExtras("settings_url", backend.url)
            .withMediationExtras("vungle_bid_url", bidUrl)
            .withCompletionListener(listener)
            .initialize(activity)
        waitFor("initialization") { listener.configs.isNotEmpty() }
        return manager
    }

    /**
     * Returns the rewarded unit of such a manager once its request ended, running whileWaiting
     * as it waits.
     */
    private fun bidRewarded(
        activity: Activity, id: String, bidUrl: String, whileWaiting: () -> Unit = {}
    ): VungleBiddingUnit {
        val manager = initManager(activity, id, bidUrl, AdType.Rewarded)
        manager.loadRewardedAd()
        // getData for the rewarded format returns its units; single() fails unless there is
        // exactly one, and that one must be a VungleBiddingUnit.
        val unit = (manager as MediationInternalEvents).getData(AdType.Rewarded, false, null)!!
            .single() as VungleBiddingUnit
        // whileWaiting runs on each poll before the status check, which lets a caller move the
        // clock forward.
        waitFor("bid ended") { whileWaiting(); unit.status == "Loaded" || unit.status == "Failed" }
        return unit
    }

    @Test
    fun wonBidLoadsThroughVungle() {
        val unit = bidRewarded(startActivity(), "won", backend.url + "/bid/t/")
        // The bidder prices a video impression at 4 and answers "adm:<imp id>:<tag id>".
        assertEquals(4.0, unit.cpm, 0.0)
        assertEquals(4.0, unit.agent!!.cpm, 0.0)
        // The markup echoes the auction id and the placement, which shows that both reached the
        // bid request.
        assertEquals("adm:${unit.auctionId}:rewarded-bid", unit.adMarkup)

        val request = backend.lastBidRequest
        val imp = request.getAsJsonArray("imp")[0].asJsonObject
        assertEquals("bid-token:rewarded-bid", imp["ext"].asJsonObject["vungle"].asJsonObject["bid_token"].asString)
        assertEquals("USD", imp["bidfloorcur"].asString)
        val app = request.getAsJsonObject("app")
        assertEquals("app-1 pub-1 ${unit.context.packageName}",
            "${app["id"].asString} ${app["publisher"].asJsonObject["id"].asString} ${app["bundle"].asString}")
        // The settings' caller IP (here, this machine's) reaches the device part.
        val device = request.getAsJsonObject("device")
        // The device part must name android and the caller IP taken from the settings.
        assertEquals("android 127.0.0.1", "${device["os"].asString} ${device["ip"].asString}")
        // COPPA is expected as 0 and consent as the string "0".
        assertEquals(0, request.getAsJsonObject("regs")["coppa"].asInt)
        assertEquals("0", request.getAsJsonObject("user")["ext"].asJsonObject["consent"].asString)
    }

    @Test
    fun bannerBidAsksForTheBannerSlot() {
        val activity = startActivity()
        val container = AdContainer(activity, initManager(activity, "banner", backend.url + "/bid/t/", AdType.Banner))
        activity.setContentView(container)
        // The banner counts as loaded once the container has one child.
        waitFor("banner") { container.childCount == 1 }
        val imp = backend.lastBidRequest.getAsJsonArray("imp")[0].asJsonObject
        val banner = imp.getAsJsonObject("banner")
        // The banner impression must ask for 320 by 50 with placement type "banner".
        assertEquals("320x50 banner", "${banner["w"]}x${banner["h"]} " +
                banner["ext"].asJsonObject["placementtype"].asString)
        // A banner impression must not carry the "instl" field.
        assertFalse(imp.has("instl"))
    }

    @Test
    fun bidThatNeverAnswersTimesOut() {
        // ServerSocket(0) binds a free port and never accepts a connection, so the bid request
        // gets no answer; use closes the socket at the end.
        ServerSocket(0).use { silent ->
            // The request's timeout runs on the SDK's worker by the shadow clock.
            val unit = bidRewarded(startActivity(), "silent", "http://127.0.0.1:${silent.localPort}/") {
                // Each poll moves the shadow clock forward one second, so the request timeout can
                // fire without real waiting.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            }
            assertEquals("Timeout", unit.error)
        }
    }

    @Test
    fun failedBidRequestReportsStatusAndBody() {
        // The backend has no "/missing/" route, so the unit records status 404 as its error code
        // and the response body as its error.
        val unit = bidRewarded(startActivity(), "failed", backend.url + "/missing/")
        assertEquals(404, unit.errorCode)
        assertEquals("{\"error\":\"Not found\"}", unit.error)
    }
}
