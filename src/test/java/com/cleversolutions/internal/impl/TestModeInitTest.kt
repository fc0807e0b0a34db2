/*
 * Checks that test mode builds its networks from the JSON entries passed to initTestManager, in
 * order. It also checks that the interstitial controller rebuilt from those settings lists the
 * same networks and prices. In test mode the config has no error and no consent requirement, and
 * the demo last-page content is set.
 */
package com.cleversolutions.internal.impl

import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.ConfigRecorder
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestModeInitTest {

    @Test
    fun testModeTakesTheNetworksOfTestMediationData() {
        val listener = ConfigRecorder()
        val manager = initTestManager(
            startActivity(), network("Yandex", "placement" to "R-1"), network("InMobi", "placement" to "123"),
            listener = listener
        ) as ManagerImpl

        val config = listener.configs.single()
        assertNull(config.error)
        assertSame(manager, config.manager)
        assertFalse(config.isConsentRequired)
        assertTrue(manager.isDemoAdMode)
        assertEquals(listOf("Yandex", "InMobi"), manager.settings.networks.map { it.net })
        // The floors follow the order of the networks: 0.002, then 0.001.
        assertArrayEquals(floatArrayOf(0.002f, 0.001f), manager.settings.interstitialFloors, 0f)
        assertEquals("https://demo.example", manager.lastPageAdContent?.destinationURL)
        // The format controllers were rebuilt from the final settings through the adapters.
        val units = manager.getData(AdType.Interstitial, true, null)!!
        assertEquals(listOf("Yandex", "InMobi"), units.map { it.network })
        // Each cpm passes through Float and is rounded to three decimals, so a value slightly off
        // 0.002 after the Float step still compares equal to 0.002.
        assertEquals(listOf(0.002, 0.001), units.map { it.cpm.toFloat().toDouble() }.map { Math.round(it * 1000) / 1000.0 })
    }
}
