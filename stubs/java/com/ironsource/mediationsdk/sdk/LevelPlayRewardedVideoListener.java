// Stand-in for IronSource's LevelPlay rewarded video listener (an outside SDK not built here): the
// events of the app's one LevelPlay rewarded video ad unit, loaded on request.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayRewardedVideoListener {
    void onAdReady(AdInfo adInfo);

    void onAdLoadFailed(IronSourceError error);

    void onAdOpened(AdInfo adInfo);

    void onAdShowFailed(IronSourceError error, AdInfo adInfo);

    void onAdClicked(AdInfo adInfo);

    void onAdRewarded(AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);
}
