/*
 * Exercises the InMobi adapter under Robolectric through mediation managers built from test
 * settings. One test loads an interstitial, a rewarded ad and a banner from a waterfall entry. One
 * loads an interstitial from a bidding entry and checks the price it pays. One checks how InMobi
 * request statuses map to error codes and how the mute setting is forwarded. Loads finish on other
 * threads, so each step waits with waitFor for the manager's ready flag before it shows anything.
 * Each show collects its callbacks in an Events list, and the test asserts that list's order.
 */
package com.cleversolutions.adapters

import android.view.ViewGroup
import com.cleversolutions.adapters.inmobi.InMobiUtils
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.services.AdapterRegistry
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import com.inmobi.ads.InMobiBanner
import com.inmobi.sdk.InMobiSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InMobiAdapterTest {

    /**
     * Stores each callback as a string in arrival order, so a test can compare the whole sequence
     * in one assertion; paidCpm keeps the cpm of the latest revenue callback.
     */
    private class Events : AdPaidCallback {
        val list = ArrayList<String>()
        var paidCpm = 0.0
        override fun onShown(ad: AdStatusHandler) { list += "shown:" + ad.network }
        override fun onShowFailed(message: String) { list += "failed:$message" }
        override fun onClicked() { list += "clicked" }
        override fun onComplete() { list += "complete" }
        override fun onClosed() { list += "closed" }
        override fun onAdRevenuePaid(ad: AdStatusHandler) {
            list += "paid"
            paidCpm = ad.cpm
        }
    }

    @Test
    fun loadsAndShowsWaterfallAds() {
        val activity = startActivity()
        // network builds a JSON entry whose id is the net name joined to the first setting's
        // value, here "InMobi_1234".
        val entry = network("InMobi", "placement" to "1234", "accountId" to "account")
        // The entry is passed as a waterfall network, so the bidding list stays empty.
        val manager = initTestManager(activity, entry, id = "inmobi_waterfall")
        manager.loadInterstitial()
        manager.loadRewardedAd()
        waitFor("fullscreen ads") { manager.isInterstitialReady && manager.isRewardedAdReady }
        // Both fullscreen formats are shown in turn, each with a fresh Events, and both expect the
        // same sequence: shown, paid, complete, closed, with no click.
        for (show in listOf(manager::showInterstitial, manager::showRewardedAd)) {
            val events = Events()
            show(activity, events)
            waitFor("closed") { "closed" in events.list }
            assertEquals(listOf("shown:InMobi", "paid", "complete", "closed"), events.list)
        }
        val banner = AdContainer(activity, manager)
        (activity.window.decorView as ViewGroup).addView(banner)
        waitFor("banner") { banner.isAdReady }
        assertTrue((banner.getChildAt(0) as ViewGroup).getChildAt(0) is InMobiBanner)
    }

    @Test
    fun showsWonBidWithItsPrice() {
        val activity = startActivity()
        val entry = network("InMobi", "placement" to "5678", "accountId" to "account")
        // Passing the entry in bidding puts it in the "zi" list, leaving the waterfall empty.
        val manager = initTestManager(activity, id = "inmobi_bidding", bidding = listOf(entry))
        manager.loadInterstitial()
        waitFor("bid loaded") { manager.isInterstitialReady }
        val events = Events()
        manager.showInterstitial(activity, events)
        waitFor("closed") { "closed" in events.list }
        assertEquals(listOf("shown:InMobi", "paid", "complete", "closed"), events.list)
        // The paid cpm must match the expected bid price to within 1e-9.
        assertEquals(7.78, events.paidCpm, 1e-9)
    }

    @Test
    fun mapsErrorsAndForwardsMute() {
        val statuses = listOf(StatusCode.CONFIGURATION_ERROR, StatusCode.REQUEST_INVALID,
            StatusCode.NETWORK_UNREACHABLE, StatusCode.REPETITIVE_LOAD, StatusCode.NO_FILL, StatusCode.NO_ERROR)
        // The six statuses and a null status map in order to 6, 6, 2, 2, 3, 0, 3. Configuration
        // and invalid-request errors give 6, an unreachable network and a repeated load give 2, no
        // fill gives 3, NO_ERROR gives 0, and null gives 3, the same as no fill.
        val codes = statuses.map { InMobiUtils.toBiddingError(InMobiAdRequestStatus(it)).code } +
                InMobiUtils.toBiddingError(null).code
        assertEquals(listOf(6, 6, 2, 2, 3, 0, 3), codes)

        // The registry is initialized first; the test then expects each change of mutedAdSounds to
        // show at once in InMobiSdk.isApplicationMuted, both turning it on and turning it off.
        AdapterRegistry.initialize()
        CAS.settings.mutedAdSounds = true
        assertTrue(InMobiSdk.isApplicationMuted())
        CAS.settings.mutedAdSounds = false
        assertFalse(InMobiSdk.isApplicationMuted())
    }
}
