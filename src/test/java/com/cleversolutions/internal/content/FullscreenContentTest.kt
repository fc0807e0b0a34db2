/*
 * Checks how interstitial and rewarded shows end in each manager state, by reading the string
 * events that a PaidRecorder collects. showInterstitial starts a show and waits for either
 * "closed" or a "failed" event. error builds the expected failure string from an AdError code, so
 * the tests compare whole event lists. Each manager comes from initTestManager with its own id.
 * Setting lastPageAdContent to null keeps the last-page ad from covering a failure.
 */
package com.cleversolutions.internal.content

import android.content.Context
import android.net.ConnectivityManager
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.PaidRecorder
import com.cleversolutions.internal.impl.ManagerImpl
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.lastpagead.LastPageActivity
import com.cleversolutions.internal.lastpagead.LastPageAgent
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenContentTest {
    private val activity = startActivity()

    /**
     * Matches the text PaidRecorder records for a failed show; for example, error(1002) gives
     * "failed " followed by that error's message.
     */
    private fun error(code: Int) = "failed ${AdError(code).message}"

    private fun showInterstitial(manager: ManagerImpl): List<String> {
        val callback = PaidRecorder()
        manager.showInterstitial(activity, callback)
        // Stops on the first outcome, so a list with one failure means the show ended there with
        // no other events.
        waitFor("show result") { "closed" in callback.events || callback.events.any { it.startsWith("failed") } }
        return callback.events
    }

    @Test
    fun showFailsWithTheReasonOfTheState() {
        CAS.settings.loadingMode = 5
        val manager = initTestManager(activity, network("Yandex", "placement" to "R-M-1-100"), id = "state") as ManagerImpl
        manager.lastPageAdContent = null
        // Nothing is loaded yet, so the show fails with 1001.
        assertEquals(listOf(error(1001)), showInterstitial(manager))

        manager.setEnabled(AdType.Interstitial, false)
        // Still nothing is loaded, yet the code is 1002, so the disabled state takes precedence
        // over the empty one.
        assertEquals(listOf(error(1002)), showInterstitial(manager))
        manager.setEnabled(AdType.Interstitial, true)

        // A second show while the first ad is on screen.
        manager.loadInterstitial()
        waitFor("loaded") { manager.isInterstitialReady }
        val first = PaidRecorder()
        val second = PaidRecorder()
        manager.showInterstitial(activity, first)
        // Called back to back, so the second show arrives while the first ad is still open; it
        // gets 2002 and is never shown.
        manager.showInterstitial(activity, second)
        waitFor("first closed") { "closed" in first.events }
        assertEquals(listOf(error(2002)), second.events)

        // The interval between impressions.
        CAS.settings.interstitialInterval = 60
        manager.loadInterstitial()
        waitFor("loaded again") { manager.interstitialUnit.isReady() }
        // The previous impression falls within the 60-second interval, so this ready ad is refused
        // with 2001.
        assertEquals(listOf(error(2001)), showInterstitial(manager))
        // Set back because CAS.settings is global and the other tests expect no interval.
        CAS.settings.interstitialInterval = 0
    }

    @Test
    fun emptyOrUnfilledWaterfallsFailByConfigFillAndConnection() {
        val empty = initTestManager(activity, id = "empty") as ManagerImpl
        empty.lastPageAdContent = null
        // A manager with no networks at all fails with 6.
        assertEquals(listOf(error(6)), showInterstitial(empty))

        val unfilled = initTestManager(activity, network("Yandex", "placement" to "R-nofill"), id = "nofill") as ManagerImpl
        unfilled.lastPageAdContent = null
        unfilled.loadInterstitial()
        waitFor("no fill") { unfilled.settings.noFill }
        assertEquals(listOf(error(1001)), showInterstitial(unfilled))
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // The same unfilled manager fails with 1001 while connected and with 2 once the active
        // network is removed, so the connection state picks the code.
        assertEquals(listOf(error(2)), showInterstitial(unfilled))
    }

    @Test
    fun anAdWaitingForItsRevenueIsPaidOnClose() {
        val manager = initTestManager(activity, id = "waiting")
        val callback = PaidRecorder()
        manager.showInterstitial(activity, callback)
        waitFor("last page") { LastPageAgent.pending != null }
        // Marks the last-page ad as still waiting for its revenue before its screen is torn down.
        LastPageAgent.pending!!.isWaitForPayments = true
        // Runs a LastPageActivity through its whole lifecycle; destroying it ends the show, and
        // the paid event still arrives before "closed".
        Robolectric.buildActivity(LastPageActivity::class.java).setup().pause().stop().destroy()
        waitFor("closed") { "closed" in callback.events }
        // Here "complete" comes before "paid", and the last-page ad's revenue is zero.
        assertEquals(listOf("shown LastPage", "complete", "paid 0.000000", "closed"), callback.events)
    }

    @Test
    fun rewardedFallsBackToInterstitialAndAFailedShowMovesOn() {
        CAS.settings.loadingMode = 5
        val manager = initTestManager(activity, network("Yandex", "placement" to "R-M-1-100"), id = "fallback") as ManagerImpl
        manager.loadInterstitial()
        waitFor("interstitial") { manager.isInterstitialReady }
        val rewarded = PaidRecorder()
        // Only the interstitial is loaded, so the rewarded show is served by it.
        manager.showRewardedAd(activity, rewarded)
        waitFor("closed") { "closed" in rewarded.events }
        // The interstitial completes on close, whatever the reward.
        assertEquals(listOf("shown Yandex", "paid 0.000100", "complete", "closed"), rewarded.events)

        // Offline, the network can't show its ad: the show goes on with the last-page ad.
        manager.loadInterstitial()
        waitFor("loaded") { manager.isInterstitialReady }
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val callback = PaidRecorder()
        manager.showInterstitial(activity, callback)
        // Offline, the last-page ad appears as a started activity, and the next line checks that
        // no "failed" event was recorded.
        waitFor("last page") { shadowOf(activity).nextStartedActivity != null }
        assertEquals(listOf<String>(), callback.events.filter { it.startsWith("failed") })
    }
}
