/*
 * Forwards CAS analytics events to Firebase Analytics, getting the FirebaseAnalytics instance once
 * from the given context and passing each event name and Bundle unchanged to logEvent.
 */
package com.cleversolutions.internal.impl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.cleversolutions.basement.CASAnalytics
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseAnalyticsHandler(context: Context) : CASAnalytics.Handler {
    @SuppressLint("MissingPermission")
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun log(eventName: String, content: Bundle) {
        firebaseAnalytics.logEvent(eventName, content)
    }
}
