/*
 * Tests the Yandex agent extensions on a bare MediationAgent: load-error mapping, revenue tracking
 * from impression data, and age and gender targeting in created ad requests. The agent records
 * each setErrorDelay call as code, message and delay. Revenue tracking needs the agent bound to a
 * MediationController and an AdContent listener that forwards paid events to a PaidRecorder.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.PaidRecorder
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.content.AdContent
import com.cleversolutions.internal.idle
import com.cleversolutions.internal.mediation.MediationController
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class YandexExtensionsTest {
    private val failures = ArrayList<String>()
    /**
     * requestAd does nothing, and setErrorDelay only records, so no real load runs.
     */
    private val agent = object : MediationAgent() {
        override fun requestAd() {}
        override fun setErrorDelay(message: String, delay: Long) {
            failures += "$errorCode $message $delay"
        }
    }

    @Test
    fun mapsLoadErrorsRevenueAndTargeting() {
        // Yandex codes 2, 3, 4 and 7 are expected to give: code 6 with delay 360000, code 2 "No
        // connection" with 10000, code 3 "No Fill" with -1, and code 0 with the request's own
        // message and -1.
        for (code in listOf(2, 3, 4, 7)) agent.handleLoadError(AdRequestError(code, "Error $code"))
        idle()
        assertEquals(listOf("6 Error 2 360000", "2 No connection 10000", "3 No Fill -1", "0 Error 7 -1"),
            failures)

        val controller = MediationController(AdType.Interstitial, AdRequestData(), FloatArray(0), null)
        controller.context = RuntimeEnvironment.getApplication()
        // The 2.0 passed here is the eCPM that revenue falls back to.
        agent.initUnit(controller, 2, MediationInfo("Yandex", null, null), 2.0, null)
        val paid = PaidRecorder()
        val content = object : AdContent(controller, paid) {}
        agent.contentListener = content
        // Payload revenue; a payload without it, malformed JSON and no data fall back to eCPM 2.0.
        for (raw in listOf("{\"revenueUSD\":0.0042}", "{}", "{revenue", null)) {
            // The impression is reset before each raw value, so each trackRevenue call can produce
            // its own paid event.
            content.resetImpression()
            agent.trackRevenue(raw?.let { ImpressionData(it) })
            idle()
        }
        // Revenue 0.0042 USD prints unchanged, while every fallback prints 2.0 / 1000 = 0.002.
        assertEquals(listOf("paid 0.004200", "paid 0.002000", "paid 0.002000", "paid 0.002000"), paid.events)

        CAS.targetingOptions.age = 30
        CAS.targetingOptions.gender = 2
        // Age 30 and gender 2 are expected to give "30 female".
        agent.createAdRequest().apply { assertEquals("30 female", "$age $gender") }
        CAS.targetingOptions.age = 0
        CAS.targetingOptions.gender = 3
        // Age 0 and gender 3 leave both fields null.
        agent.createAdRequest().apply { assertEquals("null null", "$age $gender") }
    }
}
