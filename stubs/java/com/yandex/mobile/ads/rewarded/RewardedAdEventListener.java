// Stand-in for Yandex's SDK rewarded ad listener (an outside SDK not built here).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.FullscreenAdEventListener;

public interface RewardedAdEventListener extends FullscreenAdEventListener {
    /** The user watched the ad to the end. */
    void onRewarded(Reward reward);
}
