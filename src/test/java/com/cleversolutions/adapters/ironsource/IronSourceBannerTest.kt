/*
 * Checks that a LevelPlay banner from an IronSource bidding entry is placed in the container and
 * paid exactly once, with the bid's network, price and accuracy. Only onAdRevenuePaid records
 * anything, and the test waits for the first paid callback.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceBannerTest {
    @Test
    fun levelPlayBannerIsShownAndPaidByItsImpression() {
        val activity = startActivity()
        // There are no waterfall networks; the bidding entry's app key carries the banner demand.
        val manager = initTestManager(activity, bidding = listOf(network("IronSource", "appKey" to "b7;banner=pangle:1.5")))
        val paid = ArrayList<AdStatusHandler>()
        val container = AdContainer(activity, manager)
        container.setAdCallback(object : AdPaidCallback {
            override fun onShown(ad: AdStatusHandler) {}
            override fun onShowFailed(message: String) {}
            override fun onClicked() {}
            override fun onComplete() {}
            override fun onClosed() {}
            override fun onAdRevenuePaid(ad: AdStatusHandler) { paid += ad }
        })
        activity.setContentView(container)
        // The container is attached to the activity before loadNextAd is called.
        container.loadNextAd()
        waitFor("banner paid") { paid.isNotEmpty() }
        assertTrue(container.getChildAt(0) is IronSourceBannerLayout)
        // single() fails unless exactly one revenue callback arrived; the test expects network
        // IronSource, cpm 1.5 and accuracy 1.
        assertEquals(listOf("IronSource", 1.5, 1), paid.map { listOf(it.network, it.cpm, it.priceAccuracy) }.single())
    }
}
