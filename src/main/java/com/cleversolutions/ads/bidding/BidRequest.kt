/*
 * Fills a bid request that is being written with a JSONStringer. The caller opens each object
 * (imp, app, device, regs, user or the body) and calls the matching append method, which adds keys
 * but leaves that object open. Optional device values are written only when non-null, and regs and
 * user open and close their own nested ext object.
 */
package com.cleversolutions.ads.bidding

import android.content.Context
import android.os.Build
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.services.CASCore
import java.util.Calendar
import java.util.Locale
import org.json.JSONStringer

/**
 * The parts of an OpenRTB 2.5 bid request that come from the device, the app, the user's
 * privacy choices and the targeting options. Each method writes keys into the open object.
 */
class BidRequest(val context: Context) {

    fun appendImpInfo(json: JSONStringer) {
        // secure is 0 only when the cleartext state is 1; any other value asks for secure
        // creatives.
        json.key("secure").value(if (CASCore.deviceInfo.cleartextPermitted == 1) 0 else 1)
        json.key("bidfloorcur").value("USD")
    }

    fun appendAppInfo(json: JSONStringer) {
        val info = CASCore.deviceInfo
        json.key("bundle").value(context.packageName)
        info.appName?.let { json.key("name").value(it) }
        info.appVersion?.let { json.key("ver").value(it) }
    }

    fun appendDeviceInfo(json: JSONStringer) {
        val info = CASCore.deviceInfo
        info.loadUserAgent(context)?.let { json.key("ua").value(it) }
        info.ipv4?.let { json.key("ip").value(it) }
        info.ipv6?.let { json.key("ipv6").value(it) }
        json.key("make").value(Build.MANUFACTURER)
        json.key("model").value(Build.MODEL)
        json.key("os").value("android")
        json.key("osv").value(Build.VERSION.RELEASE)
        json.key("devicetype").value(info.deviceType)
        json.key("language").value(Locale.getDefault().language)
        info.operatorName?.let { json.key("carrier").value(it) }
        info.advertisingId?.let { json.key("ifa").value(it) }
        json.key("lmt").value(info.limitAdTracking)
        val metrics = context.resources.displayMetrics
        json.key("w").value(metrics.widthPixels)
        json.key("h").value(metrics.heightPixels)
        // geo is a nested object holding only the country, and is left out when no country is
        // known.
        info.countryCode?.let { json.key("geo").`object`().key("country").value(it).endObject() }
    }

    fun appendRegsInfo(json: JSONStringer) {
        val privacy = CASCore.privacySettings
        // Only a coppa state of 1 sends 1; every other state sends 0.
        json.key("coppa").value(if (privacy.getCoppa() == 1) 1 else 0)
        json.key("ext").`object`()
        // gdpr is 0 only for state 0; any other state sends 1.
        json.key("gdpr").value(if (privacy.gdprState == 0) 0 else 1)
        if (privacy.ccpaState != 0)
            // State 1 gives 1YYN, any other non-zero state gives 1YNN, and state 0 leaves the key
            // out.
            json.key("us_privacy").value(if (privacy.ccpaState == 1) "1YYN" else "1YNN")
        json.endObject()
    }

    fun appendUserInfo(json: JSONStringer) {
        val options = CAS.targetingOptions
        if (options.age > 0)
            // Age 30 writes the current year minus 30; an age of 0 writes no year.
            json.key("yob").value(Calendar.getInstance().get(Calendar.YEAR) - options.age)
        if (options.gender == 1) json.key("gender").value("M")
        else if (options.gender == 2) json.key("gender").value("F")
        json.key("ext").`object`()
        // consent is "1" only for GDPR state 1.
        json.key("consent").value(if (CASCore.privacySettings.gdprState == 1) "1" else "0")
        json.endObject()
    }

    fun appendBodyInfo(json: JSONStringer) {
        // OpenRTB's tmax is in milliseconds.
        json.key("tmax").value(3000)
        json.key("cur").array().value("USD").endArray()
        // Compared with true because testMode may be null; both null and false leave the test key
        // out.
        if (CASCore.testMode == true) json.key("test").value(1)
    }
}
