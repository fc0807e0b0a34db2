// Stand-in for Yandex's SDK rewarded ad (an outside SDK not built here): see FullscreenAd; a
// watched ad reports the reward before it is dismissed.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.FullscreenAd;
import com.yandex.mobile.ads.common.FullscreenAdEventListener;

public class RewardedAd extends FullscreenAd {
    public RewardedAd(Context context) {
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onWatched(FullscreenAdEventListener target) {
        ((RewardedAdEventListener) target).onRewarded(new Reward());
    }
}
