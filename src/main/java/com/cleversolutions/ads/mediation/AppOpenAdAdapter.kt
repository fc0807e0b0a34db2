/*
 * Declares what a network's app-open ad must do: say whether an ad is ready, load one with a
 * child-directed flag and an optional callback, and show it in an Activity.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback

/**
 * A network's app-open ad, made by [MediationAdapter.initAppOpenAd].
 */
interface AppOpenAdAdapter {
    fun isAdAvailable(): Boolean
    fun loadAd(context: Context, isTaggedForChildDirectedTreatment: Boolean, callback: LoadAdCallback?)
    fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean)
}
