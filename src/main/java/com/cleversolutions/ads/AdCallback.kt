package com.cleversolutions.ads

/**
 * Events of one fullscreen or banner impression, called on the main thread.
 */
interface AdCallback {
    fun onShown(ad: AdStatusHandler)
    fun onShowFailed(message: String)
    fun onClicked()
    fun onComplete()
    fun onClosed()
}
