/*
 * Tests the last-page ad, which fills a fullscreen show and a banner when no network ad is ready.
 * The interstitial starts LastPageActivity, and the test rebuilds that activity from the started
 * intent. It checks that the screen shows the manager's content, clicks through, closes it and
 * reads the callback events. The same content then fills an AdContainer through the "LastPage"
 * network entry.
 */
package com.cleversolutions.internal.lastpagead

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import com.cleversolutions.internal.PaidRecorder
import com.cleversolutions.internal.idle
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.initTestManager
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LastPageTest {
    private val activity = startActivity()
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun lastPageAdFillsFullscreenAndBannerWhenNoNetworkAdIsReady() {
        // Test mode sets the demo last-page content; "LastPage" entries let it fill banners.
        val manager = initTestManager(activity, "{\"net\":\"LastPage\",\"id\":\"page\"}")
        val content = manager.lastPageAdContent!!
        val callback = PaidRecorder()
        manager.showInterstitial(activity, callback)
        // peek leaves the intent queued, so nextStartedActivity can take it on the next line.
        waitFor("last page screen") { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        val screen = Robolectric.buildActivity(LastPageActivity::class.java, intent).setup()
        val view = screen.get()
        // Lets pending work finish, so the placeholder image and icon are set before they are
        // checked.
        idle()
        assertEquals(content.headline, view.findViewById<TextView>(R.id.lastPageHeadline)!!.text)
        assertEquals(content.adText, view.findViewById<TextView>(R.id.lastPageText)!!.text)
        assertNotNull("placeholder image", view.findViewById<ImageView>(R.id.lastPageImage)!!.drawable)
        assertNotNull("placeholder icon", view.findViewById<ImageView>(R.id.lastPageIcon)!!.drawable)

        view.findViewById<android.view.View>(R.id.lastPageContent)!!.performClick()
        // The content click starts an ACTION_VIEW intent to the destination URL.
        val opened = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(content.destinationURL, opened.dataString)
        view.findViewById<android.view.View>(R.id.lastPageClose)!!.performClick()
        assertTrue(view.isFinishing)
        // The close click only finishes the activity; the lifecycle is then run to destroy before
        // waiting for "closed".
        screen.pause().stop().destroy()
        waitFor("closed") { "closed" in callback.events }
        // The last-page revenue is zero, and "clicked" comes before "complete".
        assertEquals(listOf("shown LastPage", "paid 0.000000", "clicked", "complete", "closed"), callback.events)

        val banner = AdContainer(activity, manager)
        activity.setContentView(banner)
        waitFor("last page banner") { banner.isAdReady }
        assertEquals(content.headline, banner.findViewById<TextView>(R.id.lastPageHeadline)!!.text)

        manager.lastPageAdContent = LastPageAdContent("Headline", "Text", "", "", "")
        // The manager does not keep this content: reading it back gives null.
        assertNull(manager.lastPageAdContent)
    }
}
