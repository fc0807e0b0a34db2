/*
 * Decides whether to show an interstitial when the user comes back to the app; ActivityTracker
 * calls it after a counted pause. The manager is held weakly. The checks run in order: the
 * one-shot skip, the manager still being present, no visible ad, the 10-second suppression set by
 * delayNextCheck, and a 60-second gap since the last fullscreen show.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.internal.WeakDelegate
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.impl.ManagerImpl
import java.lang.ref.WeakReference

internal class ReturnToAppTrigger(
    manager: ManagerImpl,
    private val callback: AdCallback
) {
    val manager by WeakDelegate(WeakReference(manager))
    private var suppressUntil = 0L
    private var skipNextReturn = false

    @WorkerThread
    fun delayNextCheck() {
        // ActivityTracker calls this when a pause is counted, so a return within 10 000 ms of it
        // is ignored.
        suppressUntil = System.currentTimeMillis() + 10_000
    }

    @WorkerThread
    fun skipNextReturnAd() {
        skipNextReturn = true
        if (CASCore.instance.isDebugMode)
            Log.d("CAS", "The next 'Return to App' ad will be skipped")
    }

    @WorkerThread
    fun onReturnToApp(activity: Activity) {
        // The first return uses up the skip, even one that a later check would have blocked
        // anyway.
        if (skipNextReturn) {
            skipNextReturn = false
            return
        }
        val manager = this.manager ?: run {
            // With the manager gone, clearing returnToAppTrigger stops ActivityTracker from calling
            // back into this trigger.
            CASCore.instance.returnToAppTrigger = null
            return
        }
        if (FullscreenContent.isAdVisible) return
        val now = System.currentTimeMillis()
        if (now < suppressUntil) return
        // An ad shown 30 s ago blocks the trigger until a full 60 s has passed since that show.
        if (now < FullscreenContent.lastShowTime.get() + 60_000) return
        if (CASCore.instance.isDebugMode)
            Log.d("CAS", "Trigger Interstitial Ad by 'Return to App'")
        manager.showInterstitial(activity, callback)
    }
}
