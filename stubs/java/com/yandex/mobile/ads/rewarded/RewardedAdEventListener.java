// Stand-in for Yandex's SDK rewarded ad callbacks (an outside SDK not built here).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface RewardedAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdShown();

    /** The impression's data, or null when the SDK has none. */
    void onImpression(ImpressionData impressionData);

    /** The user watched the ad to the end. */
    void onRewarded(Reward reward);

    void onAdDismissed();

    void onLeftApplication();

    void onReturnedToApplication();
}
