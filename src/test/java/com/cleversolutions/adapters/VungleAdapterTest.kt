/*
 * Loads and shows a Vungle rewarded ad, then a Vungle banner, through one manager whose waterfall
 * names only Vungle. Events records callbacks in order. findBanner searches the container's view
 * tree for the VungleBanner, so the test holds however deeply the banner is nested.
 */
package com.cleversolutions.adapters

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import com.vungle.warren.VungleBanner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest {

    class Events : AdCallback {
        val list = ArrayList<String>()
        override fun onShown(ad: AdStatusHandler) { list.add("shown ${ad.network}") }
        override fun onShowFailed(message: String) { list.add("failed $message") }
        override fun onClicked() { list.add("clicked") }
        override fun onComplete() { list.add("complete") }
        override fun onClosed() { list.add("closed") }
    }

    /**
     * Depth first: returns the view itself if it is a VungleBanner, otherwise the first match
     * among a ViewGroup's children in index order, and null for a plain view with no match.
     */
    private fun View.findBanner(): VungleBanner? = this as? VungleBanner
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findBanner() } }

    @Test
    fun settingsNamingVungleServeRewardedAndBanner() {
        val activity = startActivity()
        val manager = initTestManager(activity, network("Vungle", "placement" to "rewarded-1", "appId" to "app-1"))

        manager.loadRewardedAd()
        waitFor("rewarded ready") { manager.isRewardedAdReady }
        val events = Events()
        manager.showRewardedAd(activity, events)
        waitFor("closed") { "closed" in events.list }
        // Events implements only AdCallback, so no revenue entry can appear in the list.
        assertEquals(listOf("shown Vungle", "complete", "closed"), events.list)

        val container = AdContainer(activity, manager)
        val bannerEvents = Events()
        // The callback is set before setContentView, so the banner's first event is recorded; the
        // wait needs both the banner in the tree and at least one event.
        container.setAdCallback(bannerEvents)
        activity.setContentView(container)
        waitFor("banner shown") { container.findBanner() != null && bannerEvents.list.isNotEmpty() }
        // Exactly one event is expected for the banner: shown, with no click or close.
        assertEquals(listOf("shown Vungle"), bannerEvents.list)
    }
}
