// Part of the stand-in for Yandex's SDK (an outside SDK not built here): the load and show that its
// interstitial and rewarded ads share. A load follows the rules of AdUnitRules on the ad unit id;
// a show reports shown, the impression with its data, then dismissed; all on the main looper.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

public abstract class FullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private boolean loaded;
    protected FullscreenAdEventListener listener;

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            FullscreenAdEventListener target = listener;
            if (target == null) return;
            AdRequestError error = AdUnitRules.loadError(adUnitId);
            loaded = error == null;
            if (error != null) target.onAdFailedToLoad(error);
            else target.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad is shown once: it is no longer loaded afterwards. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            FullscreenAdEventListener target = listener;
            if (target == null) return;
            target.onAdShown();
            target.onImpression(AdUnitRules.impressionData(adUnitId));
            onWatched(target);
            target.onAdDismissed();
        });
    }

    /** The ad was watched to its end, before it is dismissed. */
    protected void onWatched(FullscreenAdEventListener target) {
    }

    /** Drops the listener, so no later event is reported. */
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
