package com.cleversolutions.ads

/**
 * Global settings of the ads SDK, in [com.cleversolutions.ads.android.CAS.settings].
 */
interface AdsSettings {
    var analyticsCollectionEnabled: Boolean
    var allowInterstitialAdsWhenVideoCostAreLower: Boolean

    /**
     * 5 is manual loading: ads load only when the app asks.
     */
    var loadingMode: Int
    var testDeviceIDs: Set<String>

    /**
     * Seconds between banner refreshes.
     */
    var bannerRefreshInterval: Int

    /**
     * Seconds between interstitial impressions.
     */
    var interstitialInterval: Int
    var mutedAdSounds: Boolean
    var debugMode: Boolean

    /**
     * 0 undefined, 1 accepted, 2 denied.
     */
    var userConsent: Int

    /**
     * 0 undefined, 1 opted out of sale, 2 opted in.
     */
    var ccpaStatus: Int

    /**
     * 0 undefined, 1 children, 2 not children.
     */
    var taggedAudience: Int

    fun restartInterstitialInterval()
}
