/*
 * Builds a JSON object of device and app facts for a list of keys. getDataByKeys fetches the
 * application context once and asks valueOf for each key. valueOf answers the device keys from
 * Build, Locale and TimeZone, and the app keys only with a context, using connectionType and
 * metaData for two of them. Keys whose value comes out null are absent from the result.
 */
package com.ironsource.mediationsdk

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import com.ironsource.environment.ContextProvider
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

/**
 * Reads device and app values by key. The app values need the application context from
 * ContextProvider; without it only the device values are given.
 */
class GlobalDataReader {

    /**
     * @return the known keys with their values; keys without a value are left out
     */
    fun getDataByKeys(keys: List<String>): JSONObject {
        // May be null, and then only the device keys get values.
        val context = ContextProvider.getInstance().applicationContext
        val data = JSONObject()
        for (key in keys) {
            // Example: with no context, the keys [bundleId, osVer] give only osVer. An unknown key
            // is skipped the same way.
            val value = valueOf(key, context) ?: continue
            data.put(key, value)
        }
        return data
    }

    private fun valueOf(key: String, context: Context?): Any? {
        when (key) {
            OS_VERSION -> return Build.VERSION.RELEASE
            API_LEVEL -> return Build.VERSION.SDK_INT
            DEVICE_MODEL -> return Build.MODEL
            DEVICE_MAKER -> return Build.MANUFACTURER
            LANGUAGE -> return Locale.getDefault().language
            TIME_ZONE -> return TimeZone.getDefault().id
        }
        if (context == null) return null
        return when (key) {
            BUNDLE_ID -> context.packageName
            // versionName can be null, and then appVer is left out.
            APP_VERSION -> context.packageManager.getPackageInfo(context.packageName, 0).versionName
            SCREEN_WIDTH -> context.resources.displayMetrics.widthPixels
            SCREEN_HEIGHT -> context.resources.displayMetrics.heightPixels
            CONNECTION_TYPE -> connectionType(context)
            META_DATA -> metaData(context)
            else -> null
        }
    }

    @Suppress("DEPRECATION")
    private fun connectionType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // No active network, or one not yet connected, reads as "none".
        if (info == null || !info.isConnected) return "none"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "cellular"
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "other"
        }
    }

    /** The manifest's application meta-data, each value as a string. */
    private fun metaData(context: Context): JSONObject {
        val bundle = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val result = JSONObject()
        if (bundle != null) {
            for (key in bundle.keySet()) {
                // Every value becomes its string, such as 5 → "5" and true → "true", which
                // MetaDataParser turns back. A null value is not stored, since JSONObject.put with
                // null removes the key.
                @Suppress("DEPRECATION")
                result.put(key, bundle.get(key)?.toString())
            }
        }
        return result
    }

    companion object {
        /**
         * These strings are the JSON keys of the result.
         */
        const val BUNDLE_ID = "bundleId"
        const val APP_VERSION = "appVer"
        const val OS_VERSION = "osVer"
        const val API_LEVEL = "apiLevel"
        const val DEVICE_MODEL = "deviceModel"
        const val DEVICE_MAKER = "deviceOEM"
        const val LANGUAGE = "lang"
        const val SCREEN_WIDTH = "screenWidth"
        const val SCREEN_HEIGHT = "screenHeight"
        const val CONNECTION_TYPE = "connectionType"
        const val TIME_ZONE = "tz"
        const val META_DATA = "md"
    }
}
