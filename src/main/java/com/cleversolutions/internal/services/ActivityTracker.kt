/*
 * Receives the application's activity lifecycle events and forwards resume and destroy to each
 * registered ActivityListener on CASHandler, logging a listener's exception instead of letting it
 * escape. A pause counts only if it lasts two seconds: onActivityPaused schedules a job that sets
 * wasPaused, and a resume before then cancels it. The first resume after a counted pause clears
 * wasPaused and fires the return-to-app trigger. Every resume ends with CASCore.flushPending().
 */
package com.cleversolutions.internal.services

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.content.FullscreenContent

internal class ActivityTracker : Application.ActivityLifecycleCallbacks {
    var wasPaused = false
        private set
    val listeners = CASEvent<ActivityListener>()
    private var pendingPauseJob: CASJob? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // With no listener registered, no task is posted at all.
        if (listeners.root == null) return
        CASHandler.post {
            var node = listeners.root
            while (node != null) {
                val next = node.next
                try {
                    node.value.onActivityDestroyed(activity)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                node = next
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // A pause shorter than 2 000 ms, such as moving between two activities, is cancelled by
        // the next resume and never sets wasPaused or delays the trigger's check.
        pendingPauseJob = CASHandler.post(2_000L) {
            wasPaused = true
            if (CASCore.instance.isDebugMode)
                Log.d("CAS", "Activity Paused")
            CASCore.instance.returnToAppTrigger?.delayNextCheck()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        pendingPauseJob?.cancel()
        pendingPauseJob = null
        CASHandler.post {
            var node = listeners.root
            while (node != null) {
                val next = node.next
                try {
                    node.value.onActivityResumed(activity)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                node = next
            }
            // Listeners run before the trigger, so ActivityContext already holds this activity as
            // its newest one when the ad is requested.
            if (wasPaused) {
                wasPaused = false
                if (CASCore.instance.isDebugMode)
                    Log.d("CAS", "Activity Resumed")
                CASCore.instance.returnToAppTrigger?.onReturnToApp(activity)
            }
            CASCore.instance.flushPending()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        FullscreenContent.handleLauncherResume(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
