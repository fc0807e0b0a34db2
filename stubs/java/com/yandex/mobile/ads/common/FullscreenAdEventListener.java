// Part of the stand-in for Yandex's SDK (an outside SDK not built here): the events that its
// interstitial and rewarded ads share.
package com.yandex.mobile.ads.common;

public interface FullscreenAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdShown();

    /** The impression's data, or null when the SDK has none. */
    void onImpression(ImpressionData impressionData);

    void onAdDismissed();

    void onLeftApplication();

    void onReturnedToApplication();
}
