/*
 * Holds shared helpers for ad code: readable text for ad error codes, the manifest entry of an
 * Activity, and the load timeout that depends on the loading mode.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.content.pm.ActivityInfo
import com.cleversolutions.ads.AdsSettings

internal object ContentUtils {

    /**
     * The message of an ad error code.
     */
    @JvmStatic
    fun errorMessage(code: Int): String = when (code) {
        // Any code not listed here, such as 5, falls through to "Internal error".
        2 -> "No internet connection detected"
        3 -> "No Fill"
        6 -> "Invalid configuration"
        1001 -> "Ad are not ready. You need to call Load ads or use one of the automatic cache mode."
        1002 -> "Manager is disabled"
        2001 -> "The interval between impressions of Ad has not yet passed."
        2002 -> "Another Ad is already displayed on the screen."
        2003 -> "Application is paused"
        else -> "Internal error"
    }

    /**
     * getActivityInfo throws NameNotFoundException when the Activity is not declared in the
     * manifest.
     */
    fun activityInfo(activity: Activity): ActivityInfo =
        activity.packageManager.getActivityInfo(activity.componentName, 0)

    /**
     * Five times the longest wait of one network request, in milliseconds.
     */
    fun requestTimeout(settings: AdsSettings): Long = if (settings.loadingMode == 5) 50_000L else 25_000L
}
