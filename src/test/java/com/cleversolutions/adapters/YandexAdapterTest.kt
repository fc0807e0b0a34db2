/*
 * Shows a Yandex interstitial and then a rewarded ad from a single waterfall entry, and checks
 * each show's events through PaidRecorder. PaidRecorder prints revenue per impression, that is cpm
 * divided by 1000, to six decimals. The rewarded ad is loaded only after the interstitial has
 * closed.
 */
package com.cleversolutions.adapters

import com.cleversolutions.internal.PaidRecorder
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexAdapterTest {
    @Test
    fun showsInterstitialAndRewardedPayingTheImpressionRevenue() {
        val activity = startActivity()
        // The stand-in pays the id's numeric tail in micro USD: 0.0025 per impression.
        val manager = initTestManager(activity, network("Yandex", "placement" to "R-M-1-2500"))
        manager.loadInterstitial()
        waitFor("interstitial") { manager.isInterstitialReady }
        val interstitial = PaidRecorder()
        manager.showInterstitial(activity, interstitial)
        waitFor("interstitial closed") { "closed" in interstitial.events }
        // "paid 0.002500" corresponds to a cpm of 2.5, since 2.5 / 1000 = 0.0025.
        assertEquals(listOf("shown Yandex", "paid 0.002500", "complete", "closed"), interstitial.events)

        manager.loadRewardedAd()
        waitFor("rewarded") { manager.isRewardedAdReady }
        val rewarded = PaidRecorder()
        manager.showRewardedAd(activity, rewarded)
        waitFor("rewarded closed") { "closed" in rewarded.events }
        assertEquals(listOf("shown Yandex", "paid 0.002500", "complete", "closed"), rewarded.events)
    }
}
