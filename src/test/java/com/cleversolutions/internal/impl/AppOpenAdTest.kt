/*
 * Provides the event recorder and the load-and-show helper used by the app-open tests, plus a test
 * of test mode. AppOpenEvents serves as both the load callback and the content callback and
 * appends one string per event, so a test can compare whole sequences. loadAndShow chains load,
 * show and close, and checks availability before and after.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The load and content events of an app-open ad, in order.
 */
class AppOpenEvents : LoadAdCallback, AdCallback {
    /**
     * Events in arrival order; a failure keeps its code, and a show keeps the network and unit id.
     */
    val list = ArrayList<String>()
    override fun onAdLoaded() { list.add("loaded") }
    override fun onAdFailedToLoad(error: AdError) { list.add("failed ${error.code}") }
    override fun onShown(ad: AdStatusHandler) { list.add("shown ${ad.network} ${ad.identifier}") }
    override fun onShowFailed(message: String) { list.add("show failed") }
    override fun onClicked() { list.add("clicked") }
    override fun onComplete() { list.add("complete") }
    override fun onClosed() { list.add("closed") }
}

/**
 * Loads the ad, shows it once loaded, and gives the events.
 */
fun loadAndShow(activity: Activity, ad: CASAppOpen): List<String> {
    val events = AppOpenEvents()
    // Set before loading, so the show and close events land in the same list as the load result.
    ad.contentCallback = events
    ad.loadAd(activity, false, events)
    // Any first event ends the wait, and the next assertion fails if that event was a load
    // failure.
    waitFor("load") { events.list.isNotEmpty() }
    assertTrue(ad.isAdAvailable)
    ad.show(activity)
    waitFor("close") { "closed" in events.list }
    // Once closed, the ad is no longer available.
    assertFalse(ad.isAdAvailable)
    return events.list
}

@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    @Test
    fun testModeLoadsAndShowsTheTestUnit() {
        val activity = startActivity()
        val ad = CASAppOpen.create(initTestManager(activity))
        // Test mode needs no backend and shows a fixed AdMob unit.
        assertEquals(
            listOf("loaded", "shown AdMob ca-app-pub-3940256099942544/3419835294", "closed"),
            loadAndShow(activity, ad)
        )
    }
}
