package com.cleversolutions.internal

import android.content.Context
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.services.getPrefs
import com.cleversolutions.internal.services.isCacheExpired
import com.google.gson.Gson

/**
 * The settings document of a manager, as the backend serves it. The JSON keys are the short
 * names; the descriptive names below read the same values.
 */
class AdRequestData {
    /** Waterfall networks, in the order they are requested. */
    var ze: Array<MediationInfo> = emptyArray()

    /** Bidding networks. */
    var zi: Array<MediationInfo> = emptyArray()

    /** Ids of the last-page campaigns that may fill empty banners. */
    var zk: Array<String> = emptyArray()

    /** Floors of banner, interstitial and rewarded ads: one eCPM per waterfall network. */
    var zb_3 = FloatArray(0)
    var zc_2 = FloatArray(0)
    var zd = FloatArray(0)

    /** True when the settings came from a cache that is still valid; never saved. */
    @Transient
    var zx = false

    /** The device's IP address as the backend sees it. */
    var zf: String? = null

    /** Privacy flags: bit 1 COPPA known, 2 COPPA applies, 4 CCPA known, 8 opted out of sale. */
    var zn_2 = 0

    /** Analytics flags, and the percent of revenue kept out of the reported price. */
    var zm = 0
    var zv = 0

    /** ISO 3166-1 alpha-3 country code of the device. */
    var zt: String? = null

    /** Seconds between banner refreshes and between interstitials; -1 leaves the app's value. */
    var zh = -1
    var zu = -1

    /** The privacy regulation that applies: "gdpr", "ccpa", "force" or "none". */
    var zs: String? = null

    /** Impressions allowed per session; 0 keeps the previous limit. */
    var zp = 0

    /** 1 when the user's region asks for consent. */
    var zg = 0

    val countryCodeIso2: String? = null
    var appName: String? = null

    /** 1 when personalized ads are allowed. */
    var personalized = 1

    /** The unit id of app-open ads. */
    var adUnitId: String? = null

    /** The waterfall group of this device, sent with mediation events. */
    var testDevice: String? = null

    /** Set while the last waterfall pass ended without fill. */
    @Transient
    var noFill = false

    val networks get() = ze
    val lastPageIds get() = zk
    val ip get() = zf
    val privacyFlags get() = zn_2
    val analyticsFlags get() = zm
    val analyticsSamplePercent get() = zv
    val countryCodeIso3 get() = zt
    val bannerRefreshInterval get() = zh
    val interstitialInterval get() = zu
    val privacyPolicy get() = zs
    val sessionLimit get() = zp

    companion object {
        private const val CACHE_HOURS = 24L

        /**
         * Saves the document for the manager, as served, so that [restore] gives it back.
         */
        fun save(context: Context, managerId: String, json: String) {
            context.getPrefs().edit()
                .putString("adsremote$managerId", json)
                .putString("adsremotelasttime$managerId", System.currentTimeMillis().toString())
                .apply()
        }

        /**
         * The saved document of the manager, with [zx] set while it is not older than a day; empty
         * settings when none is saved or it can't be read.
         */
        @JvmStatic
        fun restore(context: Context, manager: MediationManager): AdRequestData {
            val prefs = context.getPrefs()
            val json = prefs.getString("adsremote${manager.managerID}", null) ?: return AdRequestData()
            return try {
                Gson().fromJson(json, AdRequestData::class.java).also {
                    it.zx = !prefs.isCacheExpired("adsremotelasttime${manager.managerID}", CACHE_HOURS)
                }
            } catch (e: Throwable) {
                AdRequestData()
            }
        }
    }
}
