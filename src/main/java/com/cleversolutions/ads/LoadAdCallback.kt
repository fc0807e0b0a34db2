package com.cleversolutions.ads

/**
 * Load result of a [CASAppOpen] ad.
 */
interface LoadAdCallback {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdError)
}
