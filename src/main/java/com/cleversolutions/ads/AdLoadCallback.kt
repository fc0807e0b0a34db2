package com.cleversolutions.ads

/**
 * Load results of the manager's ad formats, called on the main thread.
 */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)
    fun onAdFailedToLoad(type: AdType, error: String?)
}
