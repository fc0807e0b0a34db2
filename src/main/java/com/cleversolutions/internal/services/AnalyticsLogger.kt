/*
 * Sends SDK analytics events to CASAnalytics.handler when one is set, or else to a Firebase
 * Analytics handler that is created on first need if that library's class is present. The bit mask
 * in flags comes from the server settings on the first update and decides which kinds of event go
 * out. Mediation, banner, last-page and skipped events are sent only when their bit is set,
 * impressions need the impression or Firebase bit, and NO_SEND blocks only logEvent. getSampleRate
 * reads the same bits to choose between full reporting and the sampled share.
 */
package com.cleversolutions.internal.services

import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASAnalytics
import com.cleversolutions.basement.CASUtilities
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.content.AdImpression
import com.cleversolutions.internal.impl.FirebaseAnalyticsHandler
import kotlin.math.roundToLong

internal class AnalyticsLogger {

    // Replaced by the server flags on the first settings update
    private var flags = 4
    private var firebaseLogger: FirebaseAnalyticsHandler? = null
    /**
     * Stays true until a dispatch with no CASAnalytics.handler finds a context; after that the
     * Firebase lookup is never repeated, whatever it returned.
     */
    private var firebaseInitPending = true
    private var sampleRatio: Float = 0.9f

    fun updateSettings(settings: AdRequestData) {
        // Only an update made while flags still equals 4 replaces them. Test mode adds NO_SEND,
        // which stops logEvent but not the other log methods.
        if (flags == 4) {
            flags = settings.analyticsFlags
            if (CASCore.instance.testMode == true) flags = flags or NO_SEND
        }
        val sdkPercent = settings.analyticsSamplePercent
        // The percent becomes the share left out, so 25 gives 0.75; a value outside 0..100 keeps
        // the previous ratio, which starts at 0.9.
        if (sdkPercent in 0..100)
            sampleRatio = 1f - sdkPercent / 100f
    }

    fun logEvent(eventName: String, content: Bundle) {
        if (flags and NO_SEND != NO_SEND
            && CAS.settings.analyticsCollectionEnabled
        ) dispatchEvent(eventName, content)
    }

    fun logImpression(impression: AdImpression) {
        // Impressions with priceAccuracy 2 are never reported; when both bits are set, the same
        // bundle goes to both event names.
        if (impression.priceAccuracy == 2) return
        val sendRevenue = flags and SEND_IMPRESSION == SEND_IMPRESSION
        val sendFirebase = flags and SEND_FIREBASE == SEND_FIREBASE
        if (!sendRevenue && !sendFirebase) return
        val params = Bundle()
        params.putString("ad_platform", "CAS")
        params.putString("ad_source", impression.network)
        params.putString("ad_format", impression.adType.name)
        params.putString("ad_unit_name", impression.identifier)
        params.putString("currency", "USD")
        params.putDouble("value", impression.price)
        if (sendFirebase) dispatchEvent("ad_impression", params)
        if (sendRevenue) dispatchEvent(CASAnalytics.eventNameForImpressions, params)
    }

    fun logMediation(
        agent: MediationAgent,
        action: String,
        waterfall: String?
    ) {
        val isLastPageRequest = agent.network == "LastPage"
        // Picks one bit per agent: the LastPage network first, then banner agents, then every
        // other agent; the event goes out only when that bit is set in flags.
        val flag = when {
            isLastPageRequest -> NO_LAST_PAGE
            agent is MediationBannerAgent -> NO_BANNER
            else -> NO_MEDIATION
        }
        if (flags and flag != flag) return
        val params = Bundle()
        params.putString("ad", agent.adType.name)
        params.putString("action", action)
        params.putString("adapter", agent.identifier)
        if (action == "TryShow") {
            try {
                // A failure here only drops the price; the event is still sent. A cpm of 1.5
                // becomes 1500.0 before it is rounded.
                if (agent.priceAccuracy == 2)
                    params.putLong("price", 0L)
                else
                    params.putLong("price", (agent.cpm * 1000.0).roundToLong())
            } catch (e: Throwable) {
                ErrorLogger.log(e, LogMessages.create("Analytics cpm failed", ": "), "CAS", e)
            }
        }
        if (!waterfall.isNullOrEmpty()) params.putString("waterfall", waterfall)
        dispatchEvent(CASAnalytics.eventNameForMediation, params)
    }

    fun logLoadError(error: String) {
        if (CAS.settings.analyticsCollectionEnabled)
            // Gated only by the user's collection setting, not by flags.
            logErrorEvent("LoadData", "Waterfall", error)
    }

    fun logShowSkipped(ad: String, error: String) {
        if (flags and NO_SKIPPED == NO_SKIPPED)
            logErrorEvent("ShowSkipped", ad, error)
    }

    private fun logErrorEvent(
        action: String,
        ad: String?,
        msg: String?
    ) {
        val params = Bundle()
        params.putString("ad", ad)
        params.putString("action", action)
        params.putString("msg", msg)
        dispatchEvent(CASAnalytics.eventNameForErrors, params)
    }

    private fun dispatchEvent(eventName: String, bundle: Bundle) {
        CASAnalytics.handler?.let {
            sendToHandler(it, eventName, bundle)
        } ?: run {
            // Without a context the event is dropped, but firebaseInitPending stays true, so the
            // next event tries again.
            if (firebaseInitPending) {
                val context = CASCore.instance.contextService.contextOrNull
                if (context == null) {
                    Log.w("CAS", "Analytics handler have not context")
                    return
                }
                firebaseInitPending = false
                firebaseLogger = try {
                    // Checking for the class first avoids building the handler when Firebase
                    // Analytics is absent; a throw here leaves firebaseLogger null for the rest of
                    // the object's life.
                    if (CASUtilities.findClass("com.google.firebase.analytics.FirebaseAnalytics") != null)
                        FirebaseAnalyticsHandler(context)
                    else
                        null
                } catch (e: Throwable) {
                    ErrorLogger.log(e, LogMessages.create("Initialize Firebase Analytics error", ": "), "CAS", e)
                    null
                }
            }
            firebaseLogger?.let { sendToHandler(it, eventName, bundle) }
        }
    }

    private fun sendToHandler(handler: CASAnalytics.Handler, eventName: String, bundle: Bundle) {
        try {
            handler.log(eventName, bundle)
        } catch (e: ClassNotFoundException) {
            if (CASCore.instance.isDebugMode)
                Log.d("CAS", "Analytics Class Not Found. $eventName ignored.")
        } catch (e: Throwable) {
            ErrorLogger.log(e, LogMessages.create("Analytics", ": "), "CAS", e)
        }
    }

    fun getSampleRate(): Float {
        // Returns 1 when PRIVATE_SAMPLE is clear and impression or Firebase reporting is on;
        // otherwise it returns sampleRatio, so flags of 0 with a sample percent of 25 give 0.75.
        return if (flags and PRIVATE_SAMPLE != PRIVATE_SAMPLE
            && (flags and SEND_IMPRESSION == SEND_IMPRESSION
                    || flags and SEND_FIREBASE == SEND_FIREBASE)
        ) 1f else sampleRatio
    }

    companion object {
        private const val NO_SEND = 1 shl 3
        private const val SEND_FIREBASE = 1 shl 8
        private const val SEND_IMPRESSION = 1 shl 7
        private const val PRIVATE_SAMPLE = 1 shl 9
        private const val NO_MEDIATION = 1
        private const val NO_BANNER = 1 shl 1
        private const val NO_LAST_PAGE = 1 shl 2
        private const val NO_SKIPPED = 1 shl 4
    }
}
