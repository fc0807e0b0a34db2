/*
 * Tests which settings survive a restart: values the app sets on CAS.settings are written to the
 * preferences, while values from the backend apply to the current run only. A fresh
 * AdsSettingsImpl given an empty AdRequestData plays the next start and reads the saved values
 * back.
 */
package com.cleversolutions.internal.impl

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.initBackendManager
import com.cleversolutions.internal.services.getPrefs
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.startBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsSettingsTest {

    @Test
    fun appValuesAreSavedAndRestoredWhileRemoteValuesWin() {
        val activity = startActivity()
        val settings = CAS.settings
        settings.interstitialInterval = 30
        settings.loadingMode = 5
        settings.analyticsCollectionEnabled = true
        // The backend answer sets the banner refresh interval to 45 under "zh", while the app-set
        // interstitial interval stays 30.
        initBackendManager(activity, startBackend("com.example.settings" to "{\"zh\":45}"), "com.example.settings")

        assertEquals(45, settings.bannerRefreshInterval)
        assertEquals(30, settings.interstitialInterval)
        // Privacy values set after initialization are written to the preferences too.
        settings.userConsent = 1
        settings.ccpaStatus = 2
        val prefs = activity.getPrefs()
        assertEquals(30, prefs.getInt("pref_inter_interval", -1))
        assertEquals(5, prefs.getInt("pref_load_mode", -1))
        assertEquals(1, prefs.getInt("privacy_gdpr", -1))
        assertEquals(2, prefs.getInt("privacy_ccpa", -1))

        // The next start restores what the app set; the remote value was not saved.
        val next = AdsSettingsImpl()
        next.applyRemoteSettings(activity, AdRequestData())
        assertEquals(30, next.interstitialInterval)
        assertEquals(5, next.loadingMode)
        assertTrue(next.analyticsCollectionEnabled)
        // The remote 45 was never saved, so the restored banner interval is 30, not 45.
        assertEquals(30, next.bannerRefreshInterval)

        // Test devices are refused once a manager is initialized.
        settings.testDeviceIDs = setOf("TEST")
        // Once a manager exists, the setter drops test device ids, so reading them back gives an
        // empty set.
        assertTrue(settings.testDeviceIDs.isEmpty())
    }

    @Test
    fun savedBannerIntervalIsRestoredWhenRemoteHasNone() {
        val activity = startActivity()
        val settings = AdsSettingsImpl()
        settings.bannerRefreshInterval = 20
        // With no remote value, applyRemoteSettings saves the interval the app set, 20 here.
        settings.applyRemoteSettings(activity, AdRequestData())

        val next = AdsSettingsImpl()
        next.applyRemoteSettings(activity, AdRequestData())
        assertEquals(20, next.bannerRefreshInterval)
        assertEquals(20, activity.getPrefs().getInt("pref_banner_refresh", -1))
    }
}
