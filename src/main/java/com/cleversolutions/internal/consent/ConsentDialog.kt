/*
 * Tracks whether the automatic consent flow should run for a manager build and whether consent is
 * still pending. applyConsentFlow runs first: it stores the configured privacy policy link, and
 * when the flow is disabled it pre-sets started so that start() does nothing. start() runs the
 * flow once. It asks the privacy settings whether consent is needed, marks consentRequired, and
 * posts a ConsentPresenter to the main handler. reset() clears that state and flushes pending core
 * work. cancel() and dismiss() are empty.
 */
package com.cleversolutions.internal.consent

import android.content.DialogInterface
import android.util.Log

import androidx.annotation.WorkerThread

import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.services.CASCore

internal class ConsentDialog : DialogInterface {

    /**
     * Never cleared by reset(), so start() can present the flow at most once per instance.
     */
    private var started: Boolean = false
    private var consentRequired: Boolean = false
    private var privacyPolicyUrl: String? = null

    fun applyConsentFlow(builder: ManagerBuilderImpl) {
        builder.consentFlow?.let {
            // A disabled flow suppresses only automatic presentation; the privacy policy link
            // below is still stored.
            if (!it.isEnabled) {
                started = true
                if (CASCore.instance.isDebugMode)
                    Log.d("CAS", "Auto present Consent flow is disabled")
            }
            privacyPolicyUrl = it.getPrivacyPolicyUrl()
        }
    }

    fun getConsentRequired(): Boolean {
        return consentRequired
    }

    @WorkerThread
    fun reset() {
        consentRequired = false
        privacyPolicyUrl = null
        CASCore.instance.flushPending()
    }

    @WorkerThread
    fun start() {
        if (started)
            return
        // Set before the privacy check, so a later call returns early even when consent turned out
        // not to be needed.
        started = true

        val service = CASCore.instance
        if (!service.privacySettings.shouldShowConsent()) {
            return
        }

        consentRequired = true

        if (service.isDebugMode) {
            Log.d("CAS", "The consent flow is presented automatically. If you don't want to ask the user's consent, then call \n" +
                    "CAS.buildManager().withConsentFlow(ConsentFlow(false)).initialize(this)")
        }

        CASHandler.main(
            ConsentPresenter(service.contextService.activityOrNull)
        )
    }

    fun getPrivacyPolicyUrl(): String {
        // A null link and an empty link both fall back to the built-in default, after a debug
        // hint.
        return privacyPolicyUrl.takeIf { !it.isNullOrEmpty() } ?: run {
            if (CASCore.instance.isDebugMode) {
                Log.d("CAS", "The consent flow have no link to App's Privacy policy. If you would like to present a link in consent dialog, then call\n" +
                        "CAS.buildManager().withConsentFlow(ConsentFlow().withPrivacyPolicy(\"url\")).initialize(this)")
            }
            "https://vendor.example/privacy-policy.html"
        }
    }

    override fun cancel() {}

    override fun dismiss() {}
}
