package com.cleversolutions.ads.mediation

/**
 * Told on the worker thread when an adapter's initialization ended, whether or not it succeeded.
 */
interface MediationInitListener {
    fun onMediationInitialized(wrapper: MediationAdapter)
}
