/*
 * Collects device, app and network facts for ad requests and caches them in fields.
 * applyRemoteData is the main entry point. It first takes the IP, country and app name sent by the
 * server, then runs the local loaders, most of which return at once when their field is already
 * set. Finally it resolves the advertising ID and, if no IP is known yet, the public IP. The App
 * Set ID and the public IP arrive asynchronously, so they may still be null when applyRemoteData
 * returns. Each lookup catches its own failure.
 */
package com.cleversolutions.internal.services

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebSettings
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.ads.mediation.MessageBuilder
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASUtilities
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.normalize
import com.cleversolutions.internal.packageInfo
import com.google.android.gms.appset.AppSet
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

class DeviceInfo {
    var userAgent: String? = null
        private set
    var ipv4: String? = null
        private set
    var ipv6: String? = null
        private set
    var countryCode: String? = null
        private set
    var appName: String? = null
        private set
    var appVersion: String? = null
        private set
    var appVersionCode = 0L
        private set
    var advertisingId: String? = null
        private set
    var androidId: String? = null
        private set
    var appSetId: String? = null
    var operatorName: String? = null
        private set

    /**
     * 1 when tracking is limited or COPPA applies, else 0.
     */
    var limitAdTracking = 0
        private set
    var deviceType = 1
        private set

    /**
     * 1 when cleartext HTTP is permitted; a failing policy query also gives 1.
     */
    var cleartextPermitted = 0
        private set

    /**
     * Cached once read; a failed read leaves null, so the next call retries. The fixed English
     * locale keeps the upper-casing independent of the device language.
     */
    fun loadAndroidId(context: Context): String? {
        if (androidId == null) {
            androidId = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).normalize().uppercase(Locale.ENGLISH)
            } catch (ex: Throwable) {
                ErrorLogger.log(ex, LogMessages.create("Get Android Id", ": "), "CAS", ex)
                null
            }
        }
        return androidId
    }

    /**
     * Uses only the cached androidId, so loadAndroidId must have run for the hint to carry an ID.
     */
    fun getTestDeviceHint(): String {
        return MessageBuilder.create("To get test ads on this device, set \nCAS.settings.testDeviceIDs = setOf(\"")
            .append(androidId)
            .append("\")")
            .toString()
    }

    private fun isTablet(context: Context): Boolean {
        return try {
            val metrics = context.resources.displayMetrics
            val screenLayout = context.resources.configuration.screenLayout
            // Masks the screen-size bits, where 4 is the extra-large size class. Only such screens
            // at one of the listed densities count as tablets, and any failure counts as a phone.
            if (screenLayout and 0xf == 4) {
                when (metrics.densityDpi) {
                    DisplayMetrics.DENSITY_MEDIUM,
                    DisplayMetrics.DENSITY_HIGH,
                    DisplayMetrics.DENSITY_TV,
                    DisplayMetrics.DENSITY_XHIGH ->
                        true
                    else -> false
                }
            } else false
        } catch (ex: Throwable) {
            ErrorLogger.log(ex, LogMessages.create("Get Display metrics", ": "), "CAS", ex)
            false
        }
    }

    fun applyRemoteData(context: Context, remoteData: AdRequestData, managerId: String) {
        remoteData.run {
            ip?.let {
                if (it.contains(':')) {
                    ipv6 = it
                } else {
                    ipv4 = it
                }
            }
            // ISO3 wins. An ISO2 code such as DE becomes DEU, while an unknown code throws and
            // clears countryCode. With neither code, the old value stays.
            if (countryCodeIso3 != null) {
                countryCode = countryCodeIso3
            } else if (countryCodeIso2 != null && countryCodeIso2.isNotEmpty()) {
                countryCode = try {
                    Locale("en", countryCodeIso2).isO3Country
                } catch (ex: Throwable) {
                    ErrorLogger.log(ex, LogMessages.create("Convert Country ISO code 2 to 3", ": "), "CAS", ex)
                    null
                }
            }
            // A null server name keeps the current one; a server name wins because loadAppName
            // returns early once appName is set.
            this@DeviceInfo.appName = appName ?: this@DeviceInfo.appName
        }

        loadAppVersion()
        loadAppName(context)
        fetchAppSetId(context)
        loadUserAgent(context)
        loadAndroidId(context)

        // Only GSM phones give an operator name; other phone types leave null, which is retried on
        // the next call.
        if (operatorName == null) {
            operatorName = try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE)
                if ((manager as TelephonyManager).phoneType == TelephonyManager.PHONE_TYPE_GSM)
                    URLEncoder.encode(manager.networkOperatorName, "UTF-8")
                else null
            } catch (ex: Throwable) {
                ErrorLogger.log(ex, LogMessages.create("Get operator name", ": "), "CAS", ex)
                null
            }
        }

        cleartextPermitted = try {
            if (NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted) 1 else 0
        } catch (ex: Throwable) {
            1
        }

        deviceType = if (isTablet(context)) 5 else 4 // smartphone

        if (advertisingId == null) {
            run loadAdId@{
                // Devices matching this manufacturer or TV feature skip the library lookups and
                // read the system settings below.
                if (!"amazon".equals(Build.MANUFACTURER, true)
                    && !context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
                ) {
                    // When COPPA applies, tracking is marked limited and no ID is loaded from any
                    // source.
                    if (CASCore.instance.privacySettings.getCoppa() == 1) {
                        limitAdTracking = 1
                        advertisingId = null
                        return@loadAdId
                    }
                    // The first client library that yields an ID ends the lookup.
                    if (loadAdvertisingId(context, "com.google.android.gms"))
                        return@loadAdId
                    if (loadAdvertisingId(context, "com.huawei.hms"))
                        return@loadAdId
                }
                // getInt throws when the setting is absent, which only logs a warning.
                try {
                    val cr = context.contentResolver
                    advertisingId = Settings.Secure.getString(cr, "advertising_id")
                    limitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking")
                } catch (ex: Throwable) {
                    Log.w("CAS", "Advertising ID is not available for this device")
                }
            }
        }

        if (ipv4 == null && ipv6 == null) {
            fetchGlobalIp()
        }
    }

    /**
     * Falls back from the WebView default to the http.agent property, then to a string built from
     * build fields, so after the first call the result is never null.
     */
    fun loadUserAgent(context: Context): String? {
        if (userAgent == null) {
            userAgent = try {
                WebSettings.getDefaultUserAgent(context)
            } catch (ex: Throwable) {
                ErrorLogger.log(ex, LogMessages.create("Get user agent", ": "), "CAS", ex)
                null
            }

            if (userAgent == null) {
                userAgent = System.getProperty("http.agent")
            }
            if (userAgent == null) {
                userAgent = MessageBuilder.create("Mozilla/5.0 (Linux; Android ")
                    .append(Build.VERSION.RELEASE)
                    .append("; ").append(Build.MODEL).append(" Build/").append(Build.ID)
                    .append(") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.5481.153 Mobile Safari/537.36")
                    .toString()
            }
        }
        return userAgent
    }

    /**
     * The catch covers only a failure to post; errors from the request itself are handled in
     * fetchPublicIp.
     */
    private fun fetchGlobalIp() {
        try {
            CASHandler.postIO {
                fetchPublicIp()
            }
        } catch (ex: Throwable) {
            ErrorLogger.log(ex, LogMessages.create("Call public API to find global IP", ": "), "CAS", ex)
        }
    }

    fun loadAppName(context: Context, info: ApplicationInfo? = null) {
        if (appName != null) {
            return
        }
        appName = try {
            val applicationInfo = info ?: context.applicationInfo
            val labelRes = applicationInfo.labelRes
            // A label resource of 0 means the label is a plain nonLocalizedLabel. Otherwise the
            // label is resolved in English through a copied configuration, leaving the context's
            // own unchanged.
            if (labelRes == 0) {
                applicationInfo.nonLocalizedLabel?.toString()
            } else {
                val configuration = Configuration(context.resources.configuration)
                configuration.setLocale(Locale.ENGLISH)
                context.createConfigurationContext(configuration).getString(labelRes)
            }
        } catch (ex: Throwable) {
            ErrorLogger.log(ex, LogMessages.create("Get app name", ": "), "CAS", ex)
            null
        }
    }

    /**
     * Reads the core's context, not a parameter. From Android P, longVersionCode also carries the
     * major version in its high 32 bits.
     */
    fun loadAppVersion() {
        if (appVersion != null) {
            return
        }
        try {
            val context = CASCore.instance.contextService.context.applicationContext
            val packageInfo = context.packageInfo()
            appVersion = packageInfo.versionName
            appVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode
            else
                packageInfo.versionCode.toLong()
        } catch (ex: Throwable) {
            ErrorLogger.log(ex, LogMessages.create("Get App version", ": "), "CAS", ex)
        }
    }

    /**
     * appSetId is set later by the success listener; a failed task leaves it unchanged.
     */
    private fun fetchAppSetId(context: Context) {
        try {
            AppSet.getClient(context).appSetIdInfo.addOnSuccessListener { info ->
                appSetId = info?.id
                if (CASCore.instance.isDebugMode) {
                    Log.d("CAS", MessageBuilder.create("Apply App Set ID: ")
                        .append(appSetId).toString())
                }
            }
        } catch (ex: Throwable) {
            ErrorLogger.log(ex, LogMessages.create("Get AppSetID failed", ": "), "CAS", ex)
        }
    }

    /**
     * Runs on an IO thread. The trimmed body counts as IPv6 if it has a colon and as IPv4 if it is
     * four dot-separated digit groups; anything else is logged and dropped.
     */
    private fun fetchPublicIp() {
        try {
            val ip = URL("https://icanhazip.com/").readBytes().toString(Charsets.UTF_8).trim()
            if (ip.contains(':')) {
                ipv6 = ip
            } else if (ip.matches("^([0-9]+?\\.){3}([0-9]+)$".toRegex())) {
                ipv4 = ip
            } else {
                Log.w("CAS", "Invalid ip: '$ip'")
            }
        } catch (ex: Throwable) {
            ErrorLogger.log(ex, LogMessages.create("Call public API to find global IP", ": "), "CAS", ex)
        }
    }

    /**
     * Calls the package's identifier client by reflection, so no compile-time dependency is
     * needed. Failures are swallowed, and the result says whether an ID is now held.
     */
    private fun loadAdvertisingId(context: Context, service: String): Boolean {
        val advClient = CASUtilities.findClass("$service.ads.identifier.AdvertisingIdClient")
        if (advClient != null) {
            try {
                val adInfo = advClient.getMethod("getAdvertisingIdInfo",
                    Context::class.java).invoke(null, context)
                val classInfo = adInfo.javaClass
                limitAdTracking = if (classInfo.getMethod("isLimitAdTrackingEnabled").invoke(adInfo) as Boolean) 1 else 0
                advertisingId = classInfo.getMethod("getId").invoke(adInfo) as String
            } catch (ignored: Throwable) {
            }
        }
        return advertisingId != null
    }
}
