/*
 * Receives activity resume and destroy events, which ActivityTracker delivers through
 * CASHandler.post rather than calling them directly.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import androidx.annotation.WorkerThread

internal interface ActivityListener {
    @WorkerThread
    fun onActivityResumed(activity: Activity)

    @WorkerThread
    fun onActivityDestroyed(activity: Activity)
}
