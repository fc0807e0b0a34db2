/*
 * Forwards activity pause and resume events to IronSource.onPause and IronSource.onResume and
 * ignores every other lifecycle event.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.ironsource.mediationsdk.IronSource

internal class IronSourceLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
        try {
            val className = activity.javaClass.name
            // Activities whose class name starts with "com.ironsource.sdk." are not forwarded. Any
            // throwable is logged under the "CAS" tag and not rethrown, so it never escapes the
            // lifecycle callback.
            if (!className.startsWith("com.ironsource.sdk."))
                IronSource.onPause(activity)
        } catch (th: Throwable) {
            Log.e("CAS", "IronSource Activity lifecycle", th)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            val className = activity.javaClass.name
            // Uses the same filter and error handling as onActivityPaused, so pause and resume are
            // forwarded for the same activities.
            if (!className.startsWith("com.ironsource.sdk.")) {
                IronSource.onResume(activity)
            }
        } catch (th: Throwable) {
            Log.e("CAS", "IronSource Activity lifecycle", th)
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
