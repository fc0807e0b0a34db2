/*
 * Tests how PrivacySettings combines several inputs into GDPR, CCPA and COPPA answers: the user's
 * consent, the child flag, the server's policy and flags, and per-network mediation extras. Each
 * test makes a fresh PrivacySettings. Two of them first bind it to the activity's preferences with
 * syncPrefs. Server input always comes from an AdRequestData built by server, so only the policy
 * name and the flag bits vary between calls.
 */
package com.cleversolutions.internal.services

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.startActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacySettingsTest {
    private val activity = startActivity()
    /**
     * Builds what applyServerData reads: a policy name (null for none) and a flag bit set that
     * defaults to 0.
     */
    private fun server(policy: String?, flags: Int = 0) = AdRequestData().apply { privacyPolicy = policy; privacyFlags = flags }

    @Test
    fun statesFollowConsentPolicyAndChildren() {
        val privacy = PrivacySettings()
        // Before any consent or server data, each per-network answer is unknown and reads as null.
        assertNull(privacy.hasConsentGDPR("InMobi"))
        assertNull(privacy.isOutSaleCCPA("InMobi"))

        // A refused consent is expected to read as GDPR refused and as opted out of the CCPA sale.
        privacy.setUserConsent(false)
        assertEquals(false, privacy.hasConsentGDPR("InMobi"))
        assertEquals(true, privacy.isOutSaleCCPA("InMobi"))

        // A "ccpa" policy makes GDPR unknown; "force" applies both as consented.
        privacy.applyServerData(server("ccpa"))
        assertEquals(0, privacy.gdprState)
        assertEquals(1, privacy.ccpaState)
        privacy.applyServerData(server("force"))
        assertEquals(1, privacy.gdprState)
        assertEquals(2, privacy.ccpaState)

        // Children: COPPA applies and, without consent, GDPR reads as refused.
        val child = PrivacySettings()
        // A fresh object is used so that no earlier consent affects the child case.
        child.setCoppa(1)
        assertEquals(true, child.isAppliesCOPPA("InMobi"))
        assertEquals(false, child.hasConsentGDPR("InMobi"))
        assertEquals(true, child.isOutSaleCCPA("InMobi"))
    }

    @Test
    fun serverFlagsFillOnlyUnknownValuesAndExtrasOverridePerNetwork() {
        val privacy = PrivacySettings()
        privacy.syncPrefs(activity.getPrefs(), activity.getPrefs().edit())
        // Flags 7 set bits 1, 2 and 4 together; after them COPPA applies, getCcpa reads 2, and
        // personalization is off.
        privacy.applyServerData(server(null, 7))
        assertEquals(true, privacy.isAppliesCOPPA("Vungle"))
        assertEquals(2, privacy.getCcpa())
        assertFalse(privacy.isPersonalizedAllowed())
        // Bits 4 and 8 (value 12) arrive after CCPA already has a value, and getCcpa must still
        // read 2, so these flags do not overwrite it.
        privacy.applyServerData(server(null, 4 or 8))
        assertEquals(2, privacy.getCcpa())

        // The extras are given to a manager passed to CASCore.configure after a context service is
        // installed; the privacy object is not touched, yet its per-network answers change.
        CASCore.setContextService(ActivityContext(activity.application, activity))
        CASCore.configure(CAS.buildManager().withMediationExtras("inmobi_gdpr", "TRUE")
            .withMediationExtras("vungle_gdpr", "no") as ManagerBuilderImpl)
        // "TRUE" for InMobi reads as consent and "no" for Vungle as refusal, each answer limited
        // to its own network.
        assertEquals(true, privacy.hasConsentGDPR("InMobi"))
        assertEquals(false, privacy.hasConsentGDPR("Vungle"))
    }

    @Test
    fun consentIsAskedOnlyWhileTheRegulationWantsAnAnswer() {
        val privacy = PrivacySettings()
        privacy.syncPrefs(activity.getPrefs(), activity.getPrefs().edit())
        // Without a policy from the server, no consent prompt is wanted.
        assertFalse(privacy.shouldShowConsent())
        // A "gdpr" policy wants a prompt while no consent is given, and personalized ads stay off
        // meanwhile.
        privacy.applyServerData(server("gdpr"))
        assertTrue(privacy.shouldShowConsent())
        assertFalse(privacy.isPersonalizedAllowed())
        privacy.setUserConsent(true)
        assertFalse(privacy.shouldShowConsent())
        // Personalized ads only with the user's consent.
        privacy.applyServerData(server("gdpr"))
        assertTrue(privacy.isPersonalizedAllowed())

        val ccpa = PrivacySettings()
        ccpa.syncPrefs(activity.getPrefs(), activity.getPrefs().edit())
        ccpa.setGdpr(0)
        ccpa.setCcpa(0)
        ccpa.applyServerData(server("ccpa"))
        assertTrue(ccpa.shouldShowConsent())
        // Marking the user as a child removes the prompt even under the "ccpa" policy.
        ccpa.setCoppa(1)
        assertFalse(ccpa.shouldShowConsent())
    }
}
