/*
 * Tests ScarAdapterBase.showAd through an anonymous subclass whose load methods do nothing and
 * whose error handler collects errors into a list. One test stores an ad for p1 and calls showAd
 * from a worker thread. It expects the ad to run on the main thread with the given activity and no
 * errors. The other test asks for a placement with no stored ad and expects one NO_AD_ERROR.
 */
package com.unity3d.scar.adapter.common

import android.app.Activity
import android.content.Context
import android.os.Looper
import ads.PlacementInfo
import ads.ScarAd
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScarAdapterBaseTest {

    private val errors = ArrayList<AdError>()
    private val adapter = object : ScarAdapterBase(ErrorHandler { errors.add(it) }) {
        override fun loadAd(context: Context, info: PlacementInfo, handler: AdLoadCallback) {}
        override fun loadAdWithCallback(context: Context, info: PlacementInfo, cb: AdShowCallback) {}
    }

    @Test
    fun showAdShowsStoredAdOnMainThread() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        var shownOn: Thread? = null
        var shownIn: Activity? = null
        adapter.adsByPlacement["p1"] = ScarAd { shownOn = Thread.currentThread(); shownIn = it }
        val caller = Thread { adapter.showAd(activity, "q1", "p1") }
        caller.start()
        // The show is expected on the main looper, so it runs only when idle drains the posted
        // work after join.
        caller.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, shownOn)
        assertSame(activity, shownIn)
        assertEquals(0, errors.size)
    }

    @Test
    fun showAdWithoutAdReportsNoAdError() {
        adapter.showAd(Robolectric.buildActivity(Activity::class.java).get(), "q2", "missing")
        // single fails unless exactly one error was reported.
        val error = errors.single()
        val message = "Could not find ad for placement 'missing'."
        assertEquals(ScarErrorCode.NO_AD_ERROR.code, error.code)
        assertEquals(message, error.message)
        // The context holds the placement, then the second showAd argument, then the message.
        assertArrayEquals(arrayOf<Any>("missing", "q2", message), error.context)
        assertEquals("GMA", error.domain)
    }
}
