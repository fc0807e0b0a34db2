package com.cleversolutions.adapters

import com.cleversolutions.internal.PaidRecorder
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexBannerTest {
    @Test
    fun bannerWithoutImpressionDataPaysTheCpmEstimate() {
        val activity = startActivity()
        // No numeric tail: the stand-in's impression has no data, so the floor eCPM (0.001) is paid.
        val manager = initTestManager(activity, network("Yandex", "placement" to "R-M-demo"))
        val banner = PaidRecorder()
        val container = AdContainer(activity, manager)
        container.setAdCallback(banner)
        activity.setContentView(container)
        waitFor("banner paid") { banner.events.size == 2 }
        assertEquals(listOf("shown Yandex", "paid 0.000001"), banner.events)
    }
}
