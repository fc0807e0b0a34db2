// Stand-in for Yandex's SDK interstitial callbacks (an outside SDK not built here).
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface InterstitialAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdShown();

    /** The impression's data, or null when the SDK has none. */
    void onImpression(ImpressionData impressionData);

    void onAdDismissed();

    void onLeftApplication();

    void onReturnedToApplication();
}
