package com.cleversolutions.internal

import android.content.Context
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.services.getPrefs
import com.cleversolutions.internal.services.isCacheExpired
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The settings document of a manager, as the backend serves it, under its short JSON keys.
 */
class AdRequestData {
    /** Waterfall networks, in the order they are requested. */
    @SerializedName("ze")
    var networks: Array<MediationInfo> = emptyArray()

    /** Bidding networks. */
    @SerializedName("zi")
    var biddingNetworks: Array<MediationInfo> = emptyArray()

    /** Ids of the last-page campaigns that may fill empty banners. */
    @SerializedName("zk")
    var lastPageIds: Array<String> = emptyArray()

    /** Floors of banner, interstitial and rewarded ads: one eCPM per waterfall network. */
    @SerializedName("zb_3")
    var bannerFloors = FloatArray(0)
    @SerializedName("zc_2")
    var interstitialFloors = FloatArray(0)
    @SerializedName("zd")
    var rewardedFloors = FloatArray(0)

    /** True when the settings came from a cache that is still valid; never saved. */
    @Transient
    var isCacheValid = false

    /** The device's IP address as the backend sees it. */
    @SerializedName("zf")
    var ip: String? = null

    /** Privacy flags: bit 1 COPPA known, 2 COPPA applies, 4 CCPA known, 8 opted out of sale. */
    @SerializedName("zn_2")
    var privacyFlags = 0

    /** Analytics flags, and the percent of revenue kept out of the reported price. */
    @SerializedName("zm")
    var analyticsFlags = 0
    @SerializedName("zv")
    var analyticsSamplePercent = 0

    /** ISO 3166-1 alpha-3 country code of the device. */
    @SerializedName("zt")
    var countryCodeIso3: String? = null

    /** Seconds between banner refreshes and between interstitials; -1 leaves the app's value. */
    @SerializedName("zh")
    var bannerRefreshInterval = -1
    @SerializedName("zu")
    var interstitialInterval = -1

    /** The privacy regulation that applies: "gdpr", "ccpa", "force" or "none". */
    @SerializedName("zs")
    var privacyPolicy: String? = null

    /** Impressions allowed per session; 0 keeps the previous limit. */
    @SerializedName("zp")
    var sessionLimit = 0

    /** 1 when the user's region asks for consent. */
    @SerializedName("zg")
    var consentRequired = 0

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
         * The saved document of the manager, with [isCacheValid] set while it is not older than a
         * day; empty settings when none is saved or it can't be read.
         */
        @JvmStatic
        fun restore(context: Context, manager: MediationManager): AdRequestData {
            val prefs = context.getPrefs()
            val json = prefs.getString("adsremote${manager.managerID}", null) ?: return AdRequestData()
            return try {
                Gson().fromJson(json, AdRequestData::class.java).also {
                    it.isCacheValid = !prefs.isCacheExpired("adsremotelasttime${manager.managerID}", CACHE_HOURS)
                }
            } catch (e: Throwable) {
                AdRequestData()
            }
        }
    }
}
