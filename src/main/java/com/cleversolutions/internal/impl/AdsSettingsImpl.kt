/*
 * Keeps the SDK's adjustable ad settings in memory and reconciles them with remote request data
 * and stored preferences. Numeric settings use -1 to mean "never set". Their getters swap -1 for a
 * default, and applyRemoteSettings uses it to choose between persisting the local value and
 * restoring a stored one. Nullable Booleans play the same role for the two flags. Debug and
 * privacy properties hold no state of their own: they read and write CASCore.instance, while
 * mutedAdSounds pushes each change out to AdapterRegistry. applyRemoteSettings does all of its
 * preference work through one editor and applies it once at the end.
 */
package com.cleversolutions.internal.impl

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.ads.mediation.MessageBuilder
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.services.AdapterRegistry
import com.cleversolutions.internal.services.CASCore
import com.cleversolutions.internal.services.checkPrefsVersion
import com.cleversolutions.internal.services.getOrPutBoolean
import com.cleversolutions.internal.services.getPrefs

internal class AdsSettingsImpl : AdsSettings {

    /**
     * Can only be replaced while CASCore's testMode is still null; see the testDeviceIDs setter.
     */
    private var testDeviceIds: Set<String> = HashSet()
    /**
     * -1 means unset, and the getter then reports 30 seconds. The setter never stores a negative,
     * so -1 can only come from the initial value or a preference restore.
     */
    private var bannerRefreshIntervalValue = -1
    private var interstitialIntervalValue = -1
    private var mutedAdSoundsValue = false
    /**
     * -1 means unset, and the getter then reports mode 2.
     */
    private var loadingModeValue = -1
    /**
     * Null separates "never set" from an explicit false; the getter reads null as false.
     */
    private var analyticsCollectionState: Boolean? = null
    /**
     * Null means never set; the getter reads null as true, so only an explicit false disables the
     * behaviour.
     */
    private var allowInterstitialWhenVideoCostLower: Boolean? = null

    override var analyticsCollectionEnabled: Boolean
        get() = analyticsCollectionState == true
        set(value) {
            analyticsCollectionState = value
        }

    override var allowInterstitialAdsWhenVideoCostAreLower: Boolean
        get() = allowInterstitialWhenVideoCostLower != false
        set(value) {
            allowInterstitialWhenVideoCostLower = value
        }

    override var loadingMode: Int
        @SuppressLint("WrongConstant")
        get() = loadingModeValue.let { if (it < 0) 2 else it }
        set(value) {
            loadingModeValue = value
        }

    override var testDeviceIDs: Set<String>
        get() = testDeviceIds
        set(value) {
            // Once testMode is non-null the new set is dropped and only an error is logged.
            if (CASCore.instance.testMode == null) {
                testDeviceIds = value
            } else {
                Log.e("CAS", "Test device IDs cannot be applied after initialization MediationManager!")
            }
        }

    override var bannerRefreshInterval: Int
        get() = bannerRefreshIntervalValue.let { if (it < 0) 30 else it }
        set(value) {
            // Zero and negative inputs are stored as 0, e.g. -5 becomes 0. An explicit set
            // therefore always overrides the 30-second default.
            bannerRefreshIntervalValue = if (value <= 0) 0 else value
        }

    override var interstitialInterval: Int
        get() = interstitialIntervalValue.let { if (it < 0) 0 else it }
        set(value) {
            // Negatives clamp to 0, which is also what the getter reports when unset. Both read
            // the same, but only a stored 0 gets persisted by applyRemoteSettings.
            interstitialIntervalValue = if (value <= 0) 0 else value
        }

    override var mutedAdSounds: Boolean
        get() = mutedAdSoundsValue
        set(value) {
            // Unchanged values skip both logging and the adapter notification.
            if (mutedAdSoundsValue != value) {
                mutedAdSoundsValue = value
                if (CASCore.instance.isDebugMode) {
                    Log.d("CAS", "Mute ad changed to $value")
                }
                AdapterRegistry.instance.setMutedAdSounds(value)
            }
        }

    override var debugMode: Boolean
        get() = CASCore.instance.isDebugMode
        set(value) {
            CASCore.instance.setDebugMode(value)
        }

    override var userConsent: Int
        get() = CASCore.instance.privacySettings.getGdpr()
        set(value) {
            CASCore.instance.apply {
                if (isDebugMode) {
                    Log.d(
                        "CAS",
                        MessageBuilder.create("GDPR User consent ").append(
                            when (value) {
                                // Only codes 1 and 2 get a name in the log; any other int is still
                                // passed unchanged to setGdpr.
                                1 -> "accepted"
                                2 -> "denied"
                                else -> "undefined"
                            }
                        ).toString()
                    )
                }
                privacySettings.apply {
                    setGdpr(value)
                    // Also written under the key privacy_gdpr via setPrefInt, alongside the
                    // in-memory value.
                    setPrefInt("privacy_gdpr", value)
                }
            }
        }

    override var ccpaStatus: Int
        get() = CASCore.instance.privacySettings.getCcpa()
        set(value) {
            CASCore.instance.apply {
                if (isDebugMode) {
                    Log.d(
                        "CAS",
                        MessageBuilder.create("CCPA User opt ").append(
                            when (value) {
                                1 -> "OUT sale"
                                2 -> "IN sale"
                                else -> "undefined"
                            }
                        ).toString()
                    )
                }
                privacySettings.apply {
                    setCcpa(value)
                    // Written under privacy_ccpa via setPrefInt, like the GDPR setter does.
                    setPrefInt("privacy_ccpa", value)
                }
            }
        }

    override var taggedAudience: Int
        get() = CASCore.instance.privacySettings.getCoppa()
        set(value) {
            CASCore.instance.apply {
                if (isDebugMode) {
                    Log.d(
                        "CAS",
                        "User data privacy set tagged for " + when (value) {
                            1 -> "Children"
                            2 -> "NOT Children"
                            else -> "Undefined"
                        } + " audience"
                    )
                }
                // Unlike the GDPR and CCPA setters, there is no setPrefInt call here.
                privacySettings.setCoppa(value)
            }
        }

    override fun restartInterstitialInterval() {
        // Stores the current time as the last fullscreen show, so the interstitial interval is
        // counted from now.
        FullscreenContent.lastShowTime.set(System.currentTimeMillis())
    }

    fun applyRemoteSettings(context: Context, data: AdRequestData) {
        try {
            val prefs = context.getPrefs()

            val editor = prefs.edit()
            // The result of checkPrefsVersion decides every read back from prefs below.
            val restored: Boolean = editor.checkPrefsVersion(prefs)

            // Each setting follows this priority: a remote value above -1 wins and goes through
            // the clamping setter; otherwise a locally set value is written to prefs; otherwise,
            // if restored, the stored value is loaded. Example: remote 45 sets 45 and writes
            // nothing. Remote -1 with local 60 persists 60. Both -1 with restored true reads
            // pref_banner_refresh, falling back to -1.
            when {
                data.bannerRefreshInterval > -1 -> {
                    bannerRefreshInterval = data.bannerRefreshInterval
                    if (CASCore.instance.isDebugMode) {
                        Log.d(
                            "CAS", "The interval display Banner " +
                                    "between load next Ad changed to ${data.bannerRefreshInterval}" +
                                    " seconds by Remote Settings"
                        )
                    }
                }

                // A remote value does not reach this branch, so remotely supplied intervals are
                // not written to prefs here.
                bannerRefreshIntervalValue > -1 -> editor.putInt(
                    "pref_banner_refresh", bannerRefreshIntervalValue
                )

                restored -> {
                    bannerRefreshIntervalValue = prefs.getInt("pref_banner_refresh", -1)
                }
            }

            when {
                // Same three-way priority as the banner interval, using the key
                // pref_inter_interval.
                data.interstitialInterval > -1 -> {
                    interstitialInterval = data.interstitialInterval
                    if (CASCore.instance.isDebugMode) {
                        Log.d(
                            "CAS", "The interval between impressions " +
                                    "Interstitial Ad changed to ${data.interstitialInterval} seconds " +
                                    "by Remote Settings"
                        )
                    }
                }

                interstitialIntervalValue > -1 -> editor.putInt(
                    "pref_inter_interval", interstitialIntervalValue
                )

                restored -> {
                    interstitialIntervalValue = prefs.getInt("pref_inter_interval", -1)
                }
            }

            when {
                // Loading mode has no remote source, only persist-or-restore.
                loadingModeValue > -1 -> editor.putInt(
                    "pref_load_mode", loadingModeValue
                )

                restored -> {
                    loadingModeValue = prefs.getInt("pref_load_mode", -1)
                }
            }

            // A non-null result from getOrPutBoolean is adopted only when restored is true;
            // otherwise the in-memory flag is kept.
            editor.getOrPutBoolean(
                prefs, "pref_collect_analytics", analyticsCollectionState
            )?.let { if (restored) analyticsCollectionState = it }

            editor.getOrPutBoolean(
                prefs, "pref_allow_inter_for_rew", allowInterstitialWhenVideoCostLower
            )?.let { if (restored) allowInterstitialWhenVideoCostLower = it }

            // One asynchronous apply covers every put above; it is skipped if anything earlier
            // throws.
            editor.apply()
        } catch (e: Throwable) {
            // Any Throwable, including from preference access, is logged and not rethrown.
            // In-memory fields already changed above keep their new values.
            ErrorLogger.log(e, LogMessages.create("Edit CAS Prefs failed", ": "), "CAS", e)
        }
    }
}
