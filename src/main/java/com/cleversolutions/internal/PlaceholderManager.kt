/*
 * Stands in for a real manager. Every load and setter is ignored, every readiness query answers
 * false, and the two show calls report a failure to their callback. The event lists are real
 * CASEvent instances, so listeners can subscribe and unsubscribe without errors, although nothing
 * here ever fires them.
 */
package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.basement.CASEvent

/**
 * A manager that serves nothing: every format is disabled and every show fails.
 */
internal class PlaceholderManager(private val managerId: String) : MediationManager {
    /**
     * Both lists only accept and hold listeners; no method of this class walks them.
     */
    private val adLoadEvent = CASEvent<AdLoadCallback>()
    private val statusEvent = CASEvent<AdStatusListener>()

    override fun getManagerID() = managerId
    /**
     * Ignoring setEnabled keeps every type disabled, whatever the app asks for.
     */
    override fun isEnabled(type: AdType) = false
    override fun setEnabled(type: AdType, enabled: Boolean) = Unit
    override fun isDemoAdMode() = false
    override fun loadInterstitial() = Unit
    override fun isInterstitialReady() = false
    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        // The failure is reported synchronously on the caller's thread, using the message of
        // AdError code 1002; with a null callback nothing is reported.
        callback?.onShowFailed(AdError(1002).message)
    }

    override fun loadRewardedAd() = Unit
    override fun isRewardedAdReady() = false
    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
        callback?.onShowFailed(AdError(1002).message)
    }

    override fun enableAppReturnAds(callback: AdCallback) = Unit
    override fun disableAppReturnAds() = Unit
    override fun skipNextAppReturnAds() = Unit
    override fun isFullscreenAdVisible() = false
    override fun getOnAdLoadEvent() = adLoadEvent
    override fun getOnStatusChanged() = statusEvent
    override fun setLastPageAdContent(content: LastPageAdContent?) = Unit
    /**
     * Always null, because setLastPageAdContent keeps nothing.
     */
    override fun getLastPageAdContent(): LastPageAdContent? = null
}
