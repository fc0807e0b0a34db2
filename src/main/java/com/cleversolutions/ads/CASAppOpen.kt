/*
 * Public handle of one manager's app-open ad. The create methods build the implementation from a
 * manager or its id. Callers load it, check isAdAvailable, then show it, and show reports through
 * contentCallback.
 */
package com.cleversolutions.ads

import android.app.Activity
import android.content.Context
import com.cleversolutions.internal.impl.AppOpenAdImpl

/**
 * An app-open ad of a manager.
 */
abstract class CASAppOpen {
    abstract val managerId: String
    abstract val isAdAvailable: Boolean
    abstract var immersiveMode: Boolean
    abstract var contentCallback: AdCallback?

    abstract fun loadAd(context: Context, isTaggedForChildDirectedTreatment: Boolean, callback: LoadAdCallback?)

    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun create(manager: MediationManager): CASAppOpen = AppOpenAdImpl(manager)

        @JvmStatic
        fun create(managerId: String): CASAppOpen = AppOpenAdImpl(managerId)
    }
}
