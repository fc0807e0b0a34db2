/*
 * Stores ad usage and a settings version in the app's private shared preferences. The save
 * functions merge new bits into stored masks and write only when something changes.
 * checkPrefsVersion, called on their editor, clears the cached keys when the version code changes,
 * and the same apply commits that reset. Editor helpers only stage writes, so the caller must
 * apply the editor.
 */
package com.cleversolutions.internal.services

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdTypeFlags
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages

fun Context.getPrefs(): SharedPreferences {
    return getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)
}

fun SharedPreferences.saveBannerSize(size: AdSize) {
    try {
        val closest = size.findClosestSize()
        // The size class is 8 for adaptive, 32 for inline, or 48 for inline with no closest
        // standard size. To this is added 1, 2 or 4 for a closest banner, leaderboard or medium
        // rectangle, so an inline size closest to BANNER gives 33.
        val mask = (if (size.isAdaptive) 8
        else if (size.isInline)
            if (closest == null) 48
            else 32 else 0) or
                (if (closest == AdSize.BANNER)
                    1 else if (closest == AdSize.LEADERBOARD)
                    2 else if (closest == AdSize.MEDIUM_RECTANGLE)
                    4 else 0)
        var oldValue = 0
        val prefsEditor = edit()
        if (prefsEditor.checkPrefsVersion(this)) {
            oldValue = getInt("using_banner_size", 0)
            // When every bit is already stored, for example stored 33 with mask 1, the function
            // returns without writing.
            if (oldValue == oldValue or mask)
                return
        }
        prefsEditor.putInt("using_banner_size", oldValue or mask)
        prefsEditor.apply()
    } catch (ex: Throwable) {
        ErrorLogger.log(ex, LogMessages.create("Save banner size", ": "), "CAS", ex)
    }
}

/**
 * Returns the merged mask, or just formats after a failure or a version reset.
 */
fun SharedPreferences.saveUsedFormats(@AdTypeFlags formats: Int): Int {
    try {
        var newMask = formats
        val prefsEditor = edit()
        if (prefsEditor.checkPrefsVersion(this)) {
            val oldValue = getInt("using_ad_formats", 0)
            if (oldValue == oldValue or formats)
                return oldValue
            newMask = oldValue or formats
        }

        prefsEditor.putInt("using_ad_formats", newMask)
        prefsEditor.apply()
        return newMask
    } catch (ex: Throwable) {
        ErrorLogger.log(ex, LogMessages.create("Save used formats", ": "), "CAS", ex)
        return formats
    }
}

/**
 * Returns true without checking once the core is initialized; otherwise it marks the core
 * initialized and compares versions. On P and later the version is the low plus high 32 bits of
 * the code, so major 1 with code 5 gives 6. A mismatch removes the cached keys, and false tells
 * callers to ignore stored values.
 */
fun SharedPreferences.Editor.checkPrefsVersion(prefs: SharedPreferences): Boolean {
    if (CASCore.instance.isInitialized) {
        return true
    }
    CASCore.instance.markInitialized()
    CASCore.instance.deviceInfo.loadAppVersion()
    val actualVersion = CASCore.instance.deviceInfo.appVersionCode.toInt().let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            it + (CASCore.instance.deviceInfo.appVersionCode shr 32).toInt()
        else it
    }
    val oldVersion = prefs.getInt("prefs_version", -1)
    if (oldVersion > 0) {
        if (oldVersion == actualVersion)
            return true
        remove("using_banner_size")
        remove("using_ad_formats")
        remove("pref_collect_analytics")
        remove("pref_load_mode")
        remove("pref_inter_interval")
        remove("pref_banner_refresh")
        remove("pref_allow_inter_for_rew")
    }
    putInt("prefs_version", actualVersion)
    return false
}

/**
 * A given value is staged and returned; otherwise the stored value is returned, or null if absent.
 */
fun SharedPreferences.Editor.getOrPutBoolean(prefs: SharedPreferences, key: String, value: Boolean?): Boolean? {
    return if (value != null) {
        putBoolean(key, value)
        value
    } else if (prefs.contains(key))
        prefs.getBoolean(key, false)
    else null
}

/**
 * 24 cache hours add 86,400,000 ms. A missing, empty or non-numeric stamp
 * counts as expired.
 */
fun SharedPreferences.isCacheExpired(key: String, cacheHours: Long): Boolean {
    val cacheTimeStr = this.getString(key, null)
    if (cacheTimeStr.isNullOrEmpty()) {
        return true
    }
    val cacheTime = cacheTimeStr.toLongOrNull() ?: return true
    return cacheTime + cacheHours * 3600000 < System.currentTimeMillis()
}
