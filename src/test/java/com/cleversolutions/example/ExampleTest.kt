/*
 * Defines an Activity that builds a test-mode manager with one Yandex waterfall entry, loads an
 * interstitial once initialization completes, and sets a banner container as its content. The test
 * launches the activity and waits for the banner, then for the interstitial. showInterstitial
 * shows only when the manager reports ready, so the test calls it repeatedly inside waitFor until
 * the shown log line appears.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The README's example Activity, as written there.
 */
class MainActivity : Activity() {
    /**
     * The completion listener reads this field, so it must be assigned before the listener runs.
     */
    private lateinit var manager: MediationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manager = CAS.buildManager()
            .withCasId("demo")
            .withTestAdMode(true)
            .withMediationExtras("testMediationData",
                """{"ze":[{"net":"Yandex","settings":{"placement":"R-M-1-2500"}}]}""")
            .withCompletionListener(object : InitializationListener {
                override fun onCASInitialized(config: InitialConfiguration) {
                    manager.loadInterstitial()
                }
            })
            .initialize(this)

        val banner = AdContainer(this, manager)
        banner.setSize(AdSize.BANNER)
        // A container of the BANNER size becomes the whole content view.
        setContentView(banner)
    }

    fun showInterstitial() {
        // The ready check turns calls made before the interstitial has loaded into no-ops.
        if (manager.isInterstitialReady) manager.showInterstitial(this, object : AdCallback {
            override fun onShown(ad: AdStatusHandler) {
                // The test looks for this exact log line under the tag "App".
                Log.d("App", "Shown from ${ad.network}")
            }
            override fun onShowFailed(message: String) {
                Log.d("App", message)
            }
            override fun onClicked() = Unit
            override fun onComplete() = Unit
            override fun onClosed() = Unit
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleTest {
    @Test
    fun exampleShowsABannerAndAnInterstitial() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The content view's first child is the container set in onCreate.
        val banner = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as AdContainer
        waitFor("banner") { banner.isAdReady }
        // The show is retried on each poll until the log records a show from Yandex.
        waitFor("interstitial shown") {
            activity.showInterstitial()
            ShadowLog.getLogsForTag("App").any { it.msg == "Shown from Yandex" }
        }
    }
}
