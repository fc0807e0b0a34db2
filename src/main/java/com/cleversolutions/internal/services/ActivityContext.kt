/*
 * Keeps a list of weakly held activities, ordered oldest to newest, and hands out the newest one
 * that is not finishing; the application serves as the plain context. The lifecycle callbacks
 * reorder and prune that list while holding a lock on the list itself. lastActivity caches the
 * newest entry so the common read can skip the lock. Both callbacks return at once while a
 * fullscreen ad is visible, so activity changes during that time are not recorded.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.AnyThread
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.internal.content.FullscreenContent
import java.lang.ref.WeakReference

@Suppress("PropertyName")
internal class ActivityContext(
    app: Application?,
    activity: Activity?
) : ContextService, ActivityListener {
    private val app: Application? = app
    /**
     * Ordered oldest to newest and guarded by synchronized(activities); the weak entries let a
     * destroyed activity be collected.
     */
    private val activities = ArrayList<WeakReference<Activity>>()
    private var lastActivity: WeakReference<Activity>? = null

    init {
        if (activity != null) {
            activities.add(WeakReference(activity))
        }
    }

    override val activity: Activity
        get() = activityOrNull ?: throw ActivityNotFoundException()

    @get:AnyThread
    override val activityOrNull: Activity?
        get() {
            // This fast path takes no lock; a cached activity that is finishing falls through to
            // the scan.
            lastActivity?.get()?.let {
                if (!it.isFinishing) return it
            }
            synchronized(activities) {
                // Scans newest first and removes each dead or finishing entry met before a live
                // one, so [A, B(finishing)] returns A and leaves [A]; removing at i while walking
                // down leaves the lower indices untouched.
                for (i in activities.size - 1 downTo 0) {
                    val activity = activities[i].get()
                    if (activity != null && !activity.isFinishing) {
                        return activity
                    }
                    activities.removeAt(i)
                }
            }
            // When the scan emptied the list, the cached activity is returned even if it is
            // finishing, or null once it has been collected.
            return lastActivity?.get()
        }

    override val application: Application
        get() = app ?: throw ActivityNotFoundException()

    override val context: Context
        get() = application

    override val contextOrNull: Context?
        get() = app

    override fun onActivityDestroyed(activity: Activity) {
        if (FullscreenContent.isAdVisible) return
        synchronized(activities) {
            var count = 0
            // Compacts in place, keeping entries that are alive, not the destroyed activity and
            // not finishing; destroying B in [A, B, C] moves C to slot 1 and leaves count 2.
            for (i in 0 until activities.size) {
                val item = activities[i]
                val other = item.get()
                if (other == null || other == activity || other.isFinishing)
                    continue
                if (count != i) activities[count] = item
                count++
            }
            if (count < activities.size) {
                // Trims the leftover tail from the end, so each removal shifts nothing.
                for (i in activities.size - 1 downTo count) {
                    activities.removeAt(i)
                }
            }
            lastActivity = activities.lastOrNull()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (FullscreenContent.isAdVisible) return
        // Resuming the activity that is already newest skips the list rewrite and the debug log.
        if (lastActivity?.get() == activity) return

        synchronized(activities) {
            var count = 0
            // Drops this activity's entry while compacting, then stores a fresh reference at the
            // end; resuming A in [A, B, C] gives [B, C, A].
            for (i in 0 until activities.size) {
                val item = activities[i]
                if (item.get() == activity) {
                    continue
                }
                if (count != i) activities[count] = item
                count++
            }
            val weakRef = WeakReference(activity)
            if (count == activities.size)
                activities.add(weakRef)
            else
                activities[count] = weakRef
            lastActivity = weakRef
        }
        if (CASCore.instance.isDebugMode)
            Log.d("CAS", "Activity changed")
    }

}
