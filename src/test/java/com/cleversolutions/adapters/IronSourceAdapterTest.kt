/*
 * Checks in one test that the IronSource adapter serves an interstitial from a demand-only
 * waterfall instance and a rewarded ad from a LevelPlay bid that another network won. It also
 * checks that debugMode and a newly resumed activity reach the IronSource SDK. The manager gets a
 * waterfall IronSource instance, a Unity entry with mediation "is", and an IronSource bidding
 * entry, and both IronSource entries use the same app key. Revenue callbacks record the cpm to
 * three decimals together with the price accuracy, so each expected string checks both values.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.idle
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {
    private class Events : AdPaidCallback {
        val list = ArrayList<String>()
        override fun onShown(ad: AdStatusHandler) { list += "shown ${ad.network}" }
        override fun onShowFailed(message: String) { list += "failed $message" }
        override fun onClicked() { list += "clicked" }
        override fun onComplete() { list += "complete" }
        override fun onClosed() { list += "closed" }
        /**
         * For example, cpm 2.5 with accuracy 1 is recorded as "paid 2.500 1".
         */
        override fun onAdRevenuePaid(ad: AdStatusHandler) { list += "paid %.3f %d".format(ad.cpm, ad.priceAccuracy) }
    }

    @Test
    fun showsDemandOnlyInterstitialAndLevelPlayRewarded() {
        val activity = startActivity()
        // LevelPlay has no interstitial fill, so the interstitial comes from demand-only instance 0.
        val key = "85a1;interstitial=nofill;rewarded=unityads:2.5"
        val manager = initTestManager(
            activity, network("IronSource", "instance" to "0", "appKey" to key),
            network("Unity", "mediation" to "is"),
            bidding = listOf(network("IronSource", "appKey" to key))
        )
        manager.loadInterstitial()
        manager.loadRewardedAd()
        waitFor("ads ready") { manager.isInterstitialReady && manager.isRewardedAdReady }

        val interstitial = Events()
        manager.showInterstitial(activity, interstitial)
        waitFor("interstitial closed") { "closed" in interstitial.list }
        // The demand-only interstitial is expected to pay 0.002 with price accuracy 0.
        assertEquals(listOf("shown IronSource", "paid 0.002 0", "complete", "closed"), interstitial.list)

        val rewarded = Events()
        manager.showRewardedAd(activity, rewarded)
        waitFor("rewarded closed") { "closed" in rewarded.list }
        // The winner "unityads" is Unity's "is" entry; the impression data pays the bid's revenue.
        assertEquals(listOf("shown Unity", "paid 2.500 1", "complete", "closed"), rewarded.list)

        CAS.settings.debugMode = true
        // idle runs the work posted after the settings change before the adapter debug flag is
        // read.
        idle()
        assertTrue(IronSource.isAdaptersDebug())
        // A newly started activity is expected to become IronSource's current active activity.
        val resumed = startActivity()
        assertSame(resumed, ContextProvider.getInstance().currentActiveActivity)
    }
}
