package com.cleversolutions.adapters.ironsource

import com.ironsource.mediationsdk.IronSource

/**
 * Bidding interstitial of the SDK's one LevelPlay interstitial ad unit.
 */
internal class IronSourceInterstitialAgent : IronSourceLevelPlayAgent() {
    override fun load() {
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.loadInterstitial()
    }

    override fun isReady() = IronSource.isInterstitialReady()

    override fun show() = IronSource.showInterstitial()
}
