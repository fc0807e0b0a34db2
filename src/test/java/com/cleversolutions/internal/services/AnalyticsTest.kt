/*
 * Tests the analytics events and impression bookkeeping of one manager built from a backend
 * answer, then the integration check log. Events go through a CASAnalytics.Handler that stores
 * each name and bundle in a list, so their order and fields can be asserted. CASCore reads back
 * the depth and revenue stored in the preferences before initialization, and the one impression
 * shown here increases both.
 */
package com.cleversolutions.internal.services

import android.os.Bundle
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASAnalytics
import com.cleversolutions.internal.PaidRecorder
import com.cleversolutions.internal.idle
import com.cleversolutions.internal.initBackendManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.startBackend
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun eventsRevenueAndDepthAreReportedAndTheIntegrationIsChecked() {
        val activity = startActivity()
        // What an earlier run left: 5 impressions worth 0.001 USD.
        activity.getPrefs().edit().putInt("prefs_impression_depth", 5).putLong("prefs_impression_revenue", 1000L).apply()
        val events = ArrayList<Pair<String, Bundle>>()
        CASAnalytics.handler = object : CASAnalytics.Handler {
            override fun log(eventName: String, content: Bundle) {
                events += eventName to content
            }
        }
        // Analytics and the loading mode are global settings, set before initialization.
        CAS.settings.analyticsCollectionEnabled = true
        CAS.settings.loadingMode = 5
        // Server flags: mediation, banner and skipped-show events, impression revenue.
        val settings = "{\"zm\":151,\"zc_2\":[2.5],\"ze\":[${network("Yandex", "placement" to "R-M-1-2500")}]}"
        val manager = initBackendManager(activity, startBackend("com.example.analytics" to settings), "com.example.analytics")
        // The depth left in the preferences is loaded at initialization.
        assertEquals(5, CASCore.impressionDepth)

        manager.showInterstitial(activity, PaidRecorder())
        // Nothing is loaded yet, so the show is skipped and the first event is an error event with
        // action ShowSkipped and message Loading.
        waitFor("skipped show") { events.isNotEmpty() }
        assertEquals(CASAnalytics.eventNameForErrors, events[0].first)
        assertEquals("ShowSkipped", events[0].second.getString("action"))
        assertEquals("Loading", events[0].second.getString("msg"))

        manager.loadInterstitial()
        waitFor("loaded") { manager.isInterstitialReady }
        val callback = PaidRecorder()
        manager.showInterstitial(activity, callback)
        waitFor("closed") { "closed" in callback.events }
        val mediation = events.filter { it.first == CASAnalytics.eventNameForMediation }.map { it.second }
        assertEquals(listOf("TryShow", "Closed"), mediation.map { it.getString("action") })
        // The mediation event carries the price as 2500, on the same scale as the stored revenue.
        assertEquals(2500L, mediation[0].getLong("price"))
        val impression = events.single { it.first == CASAnalytics.eventNameForImpressions }.second
        assertEquals("Yandex", impression.getString("ad_source"))
        assertEquals("Interstitial", impression.getString("ad_format"))
        assertEquals(0.0025, impression.getDouble("value"), 1e-9)
        val prefs = activity.getPrefs()
        assertEquals(6, prefs.getInt("prefs_impression_depth", 0))
        // Depth goes from 5 to 6, and revenue from 1000 to 1000 + 2500 = 3500, that is 0.001 +
        // 0.0025 = 0.0035 USD.
        assertEquals(3500L, prefs.getLong("prefs_impression_revenue", 0))

        // Clears earlier logs, so only the integration check's messages are searched.
        ShadowLog.clear()
        CAS.validateIntegration(activity)
        idle()
        val logs = ShadowLog.getLogsForTag("CAS").map { it.msg }
        // Passing the logs as the assertion message shows them if the check fails.
        assertTrue(logs.toString(), logs.any { it.startsWith("Integration: Yandex") && it.endsWith("initialized") })
        assertTrue(logs.toString(), logs.any { it.startsWith("Integration check done") })
    }
}
