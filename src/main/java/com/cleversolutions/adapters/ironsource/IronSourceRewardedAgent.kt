package com.cleversolutions.adapters.ironsource

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

/**
 * Bidding rewarded ad of the SDK's one LevelPlay rewarded video ad unit; the reward is reported as
 * completion of the ad.
 */
internal class IronSourceRewardedAgent : IronSourceLevelPlayAgent(), LevelPlayRewardedVideoListener {
    override fun load() {
        IronSource.setLevelPlayRewardedVideoListener(this)
        IronSource.loadRewardedVideo()
    }

    override fun isReady() = IronSource.isRewardedVideoAvailable()

    override fun show() = IronSource.showRewardedVideo()

    override fun onAdRewarded(adInfo: AdInfo?) = onAdCompleted()
}
