package com.cleversolutions.basement

import android.os.Bundle

/**
 * Where the SDK's analytics events go. Without a [handler], Firebase Analytics gets them when it is
 * in the app.
 */
object CASAnalytics {
    @JvmStatic
    var handler: Handler? = null

    const val eventNameForImpressions = "ads_impression_revenue"
    const val eventNameForMediation = "ads_mediation"
    const val eventNameForErrors = "ads_errors"

    interface Handler {
        fun log(eventName: String, content: Bundle)
    }
}
