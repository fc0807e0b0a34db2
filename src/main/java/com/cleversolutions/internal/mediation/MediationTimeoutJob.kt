/*
 * A timeout job for a single mediation unit request. scheduleTimeout marks the request as begun,
 * keeps the unit only through a weak reference, and posts this job on CASHandler. run later calls
 * onRequestTimeout on the unit if it still exists. cancel forgets the unit and removes the pending
 * post from the handler that the scheduler stored through setThread.
 */
package com.cleversolutions.internal.mediation

import android.os.Handler
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationUnit
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.ContentUtils
import java.lang.ref.WeakReference

open class MediationTimeoutJob : CASJob {

    private var unitRef: WeakReference<MediationUnit>? = null
    private var handler: Handler? = null

    final override fun run() {
        // The handler is cleared before the callback, so a cancel made after the job has run does
        // not try to remove it.
        handler = null
        unitRef?.get()?.onRequestTimeout()
        unitRef = null
    }

    final override fun cancel() {
        // The unit is cleared first, so isActive reports false even if no handler was recorded.
        unitRef = null
        handler?.also {
            handler = null
            it.removeCallbacks(this)
        }
    }

    final override fun getThread(): Handler? {
        return handler
    }

    final override fun setThread(thread: Handler?) {
        handler = thread
    }

    final override fun isActive(): Boolean {
        return unitRef?.get() != null
    }

    fun scheduleTimeout(unit: MediationUnit) {
        unit.beginRequest()
        unitRef = WeakReference(unit)
        // The delay is one fifth of requestTimeout; for example, 10000 gives 2000.
        CASHandler.post(ContentUtils.requestTimeout(CAS.settings) / 5L, this)
    }

    fun isAvailableFor(unit: MediationUnit): Boolean {
        // True when no unit is held (including one that was collected) or when the same unit asks
        // again.
        return unitRef?.get().let { it == null || it == unit }
    }
}
