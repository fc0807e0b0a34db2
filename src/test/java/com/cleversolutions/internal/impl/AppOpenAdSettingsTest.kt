/*
 * Tests app-open ads on managers initialized from a local backend, whose JSON gives the unit id
 * under "adUnitId". The second test holds CASHandler's worker with a latch so that two loads on
 * one CASAppOpen overlap. It then releases the worker and checks that each callback gets exactly
 * one failure code.
 */
package com.cleversolutions.internal.impl

import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.initBackendManager
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.startBackend
import com.cleversolutions.internal.waitFor
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * App-open ads whose unit id comes from the manager's settings (not in test mode).
 */
@RunWith(RobolectricTestRunner::class)
class AppOpenAdSettingsTest {
    @Test
    fun loadsAndShowsTheUnitOfTheSettings() {
        val activity = startActivity()
        val backend = startBackend("com.example.app" to "{\"adUnitId\":\"ca-app-pub-123/456\"}")
        val ad = CASAppOpen.create(initBackendManager(activity, backend, "com.example.app"))
        // The shown event names AdMob and the exact unit id the backend gave.
        assertEquals(listOf("loaded", "shown AdMob ca-app-pub-123/456", "closed"), loadAndShow(activity, ad))
        // Stops the local server so it does not outlive the test.
        backend.stop()
    }

    @Test
    fun failsWithoutUnitWhilePendingAndWithoutFill() {
        val activity = startActivity()
        val backend = startBackend("no.unit" to "{}", "no.fill" to "{\"adUnitId\":\"ca-app-pub-123/nofill\"}")
        val noUnit = initBackendManager(activity, backend, "no.unit")
        val noFill = initBackendManager(activity, backend, "no.fill")

        // While the first load waits on the busy worker, a second one fails its own callback; the
        // pending one gets the first load's result.
        val pending = AppOpenEvents()
        val second = AppOpenEvents()
        val worker = CountDownLatch(1)
        // Blocks the handler thread until countDown, so the first load cannot finish before the
        // second one is made.
        CASHandler.post { worker.await() }
        val first = CASAppOpen.create(noUnit)
        first.loadAd(activity, false, pending)
        // Made while the first load is still pending, this call answers second on its own.
        first.loadAd(activity, false, second)
        worker.countDown()

        // Each manager gets a new CASAppOpen: no.unit fails with 6 and no.fill with 3.
        for ((manager, code) in listOf(noUnit to 6, noFill to 3)) {
            val events = AppOpenEvents()
            CASAppOpen.create(manager).loadAd(activity, false, events)
            waitFor("failure") { events.list.isNotEmpty() }
            assertEquals(listOf("failed $code"), events.list)
        }
        waitFor("pending failure") { pending.list.isNotEmpty() }
        // The pending callback gets the first load's no-unit result, 6, while second got 3.
        assertEquals(listOf("failed 6"), pending.list)
        assertEquals(listOf("failed 3"), second.list)
        backend.stop()
    }
}
