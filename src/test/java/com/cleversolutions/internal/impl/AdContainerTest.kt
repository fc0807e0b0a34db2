/*
 * Tests AdContainer, the view that holds a banner: the first load, refresh after the interval,
 * resizing, hiding, and how one manager serves several containers. The first test moves time
 * forward by idling the main looper. The second test turns autoload off, so only explicit
 * loadBanner and loadNextAd calls make requests, and reads the results through each container's
 * AdCallback or lastError.
 */
package com.cleversolutions.internal.impl

import android.os.Looper
import android.view.View
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.network
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import com.yandex.mobile.ads.banner.BannerAdView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdContainerTest {
    private val activity = startActivity()

    @Test
    fun bannerIsShownRefreshedResizedAndHidden() {
        val manager = initTestManager(activity, network("Yandex", "placement" to "R-M-1-100"), id = "banner")
        val container = AdContainer(activity, manager)
        // No load call is made; setting the content view is enough for a banner view to appear.
        activity.setContentView(container)
        waitFor("banner") { container.childCount == 1 }
        val first = container.getChildAt(0)
        assertTrue(first is BannerAdView)

        // Advances the main looper clock by the global refresh interval, so the refresh fires
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CAS.settings.bannerRefreshInterval.toLong()))
        // Identity comparison: a refreshed banner is a new view instance, not the same one
        // reloaded.
        waitFor("refreshed banner") { container.childCount == 1 && container.getChildAt(0) !== first }

        container.setSize(AdSize.MEDIUM_RECTANGLE)
        waitFor("medium rectangle") { container.childCount == 1 && container.getChildAt(0).layoutParams.height > first.layoutParams.height }
        val resized = container.getChildAt(0)
        // The medium rectangle must be exactly five times as tall as the first banner.
        assertEquals(first.layoutParams.height * 5, resized.layoutParams.height)

        container.visibility = View.GONE
        // Hiding removes the ad view at once, and showing again puts back the very same view
        // without a new load.
        assertEquals(0, container.childCount)
        container.visibility = View.VISIBLE
        assertEquals(resized, container.getChildAt(0))
    }

    @Test
    fun queueServesTheLatestViewFirstAndReportsEmptyBanners() {
        val manager = initTestManager(activity, network("Yandex", "placement" to "R-M-1-100"), id = "queue") as ManagerImpl
        val shown = ArrayList<String>()
        val views = listOf("A", "B").map { name ->
            AdContainer(activity).apply {
                setAutoloadEnabled(false)
                setManager(manager)
                setAdCallback(object : AdCallback {
                    override fun onShown(ad: AdStatusHandler) { shown += name }
                    override fun onShowFailed(message: String) { shown += "$name failed $message" }
                    override fun onClicked() = Unit
                    override fun onComplete() = Unit
                    override fun onClosed() = Unit
                })
            }
        }
        // Both loads are posted in one task, so the two requests are queued before either is
        // served.
        CASHandler.post { views.forEach { manager.loadBanner(it, null) } }
        waitFor("both banners") { shown.size == 2 }
        // The container queued last, B, is served first.
        assertEquals(listOf("B", "A"), shown)

        // A disabled format answers at once and keeps the view queued.
        manager.setEnabled(AdType.Banner, false)
        // The disabled format answers A's request at once through onShowFailed.
        views[0].loadNextAd()
        waitFor("disabled") { shown.size == 3 }
        assertEquals("A failed ${AdError(1002).message}", shown[2])

        val unfilled = initTestManager(activity, network("Yandex", "placement" to "R-nofill"), id = "unfilled") as ManagerImpl
        // With no last-page content, nothing can fill the empty waterfall, so the error reaches
        // lastError.
        unfilled.lastPageAdContent = null
        val empty = AdContainer(activity, unfilled).apply { setAutoloadEnabled(false) }
        empty.loadNextAd()
        waitFor("empty banner") { empty.lastError != null }
        // An unfilled banner reports code 3.
        assertEquals(3, empty.lastError!!.code)
    }
}
