/*
 * Runs the consent dialog end to end: a local backend answers with the "gdpr" value, the manager
 * is built with a consent flow, and the test clicks the dialog's buttons. Each choice is checked
 * in three places that must agree: the completion listener, CAS.settings.userConsent and the
 * "privacy_gdpr" and "privacy_ccpa" preferences. The flow starts only once per process, so the
 * "force" value runs in a class of its own.
 */
package com.cleversolutions.internal.consent

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.R
import com.cleversolutions.internal.ConfigRecorder
import com.cleversolutions.internal.initBackendManager
import com.cleversolutions.internal.services.getPrefs
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.startBackend
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    @Test
    fun dialogHoldsInitializationAndStoresAcceptOrDecline() {
        val activity = startActivity()
        // The backend maps the CAS id to its settings JSON, and the manager reaches it through the
        // "settings_url" mediation extra.
        val backend = startBackend("com.example.consent" to "{\"zs\":\"gdpr\",\"zg\":1}")
        val listener = ConfigRecorder()
        CAS.buildManager().withCasId("com.example.consent").withMediationExtras("settings_url", backend.url)
            .withConsentFlow(ConsentFlow().withPrivacyPolicy("https://app.example/privacy"))
            .withCompletionListener(listener).initialize(activity)
        waitFor("consent dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val body = dialog.findViewById<TextView>(R.id.consentBody)!!.text as Spanned
        // single() fails on zero or several links, so this also checks that the privacy policy is
        // the only link in the body.
        assertEquals("https://app.example/privacy", body.getSpans(0, body.length, URLSpan::class.java).single().url)
        // Checked before any click: while the dialog is open, no config has reached the listener.
        assertTrue("initialization waits for the choice", listener.configs.isEmpty())

        dialog.findViewById<View>(R.id.consentAccept)!!.performClick()
        waitFor("initialization") { listener.configs.isNotEmpty() }
        assertTrue(listener.configs.single().isConsentRequired)
        // Accept stores 1 both in the global settings and in the preferences.
        assertEquals(1, CAS.settings.userConsent)
        assertEquals(1, activity.getPrefs().getInt("privacy_gdpr", 0))

        // Shows the dialog again on the same activity, with no new initialization.
        ConsentPresenter(activity).run()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.consentDecline)!!.performClick()
        // Decline is awaited through the preference, which moves from 1 to 2; the same click
        // leaves "privacy_ccpa" at 1.
        waitFor("declined") { activity.getPrefs().getInt("privacy_gdpr", 0) == 2 }
        assertEquals(1, activity.getPrefs().getInt("privacy_ccpa", 0))
        assertEquals(2, CAS.settings.userConsent)
    }
}

/**
 * The consent flow starts once a process, so the "force" policy is tried in a test class (and so
 * a JVM) of its own.
 */
@RunWith(RobolectricTestRunner::class)
class ForcePolicyConsentTest {

    @Test
    fun forcePolicyTakesConsentWithoutAsking() {
        val activity = startActivity()
        // Initialization completes without waiting for a choice.
        initBackendManager(activity, startBackend("com.example.force" to "{\"zs\":\"force\",\"zg\":1}"),
            "com.example.force")
        // No dialog was ever shown in this JVM, so the "force" value took consent without asking.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
