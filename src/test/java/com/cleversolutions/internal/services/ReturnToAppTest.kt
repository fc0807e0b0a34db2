/*
 * Drives app-return interstitials end to end, starting with a Yandex interstitial loaded through a
 * test manager. Return ads are then enabled with a PaidRecorder, and the activity is paused and
 * resumed twice. The first return is skipped by skipNextAppReturnAds, and a show attempted while
 * paused must fail with AdError 2003. The second return shows the ad with a paid event. Disabling
 * must leave CASCore.returnToAppTrigger null.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.cleversolutions.internal.PaidRecorder
import com.cleversolutions.internal.idle
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ReturnToAppTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()

    /**
     * Leaves the app for more than 2 seconds, then waits out the 10 seconds in which a return
     * shows nothing.
     */
    private fun leaveApp() {
        controller.pause()
        // Only the shadowed system clock moves here. waitFor then blocks until CASCore reports it
        // is processing the pause.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        waitFor("paused") { CASCore.isProcessing }
        // A real sleep, not the shadowed clock, so each leaveApp adds 10.5 seconds to the test's
        // wall time.
        Thread.sleep(10_500)
    }

    @Test
    fun returningToTheAppShowsAnInterstitialUnlessSkipped() {
        val manager = initTestManager(activity, network("Yandex", "placement" to "R-M-1-100"))
        manager.loadInterstitial()
        waitFor("loaded") { manager.isInterstitialReady }
        val returned = PaidRecorder()
        manager.enableAppReturnAds(returned)
        // The skip covers only the next return: the first resume records nothing, and the second
        // leaveApp shows the ad.
        manager.skipNextAppReturnAds()

        leaveApp()
        // While the app is in the background a show fails.
        val paused = PaidRecorder()
        manager.showInterstitial(activity, paused)
        waitFor("show failed") { paused.events.isNotEmpty() }
        assertEquals(listOf("failed ${AdError(2003).message}"), paused.events)
        controller.resume()
        idle(10)
        assertTrue("skipped", returned.events.isEmpty())

        leaveApp()
        controller.resume()
        waitFor("return ad closed") { "closed" in returned.events }
        // Events must come in this exact order, with the paid value written to six decimals.
        assertEquals(listOf("shown Yandex", "paid 0.000100", "complete", "closed"), returned.events)

        manager.disableAppReturnAds()
        idle()
        assertNull(CASCore.returnToAppTrigger)
    }
}
