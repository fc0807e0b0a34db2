// Stand-in for IronSource's LevelPlay rewarded video listener (an outside SDK not built here): the
// events of the app's one LevelPlay rewarded video ad unit, loaded on request; those of an
// interstitial plus the reward.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public interface LevelPlayRewardedVideoListener extends LevelPlayInterstitialListener {
    void onAdRewarded(AdInfo adInfo);
}
