// Stand-in for Yandex's SDK interstitial ad (an outside SDK not built here): it loads by the rules
// of AdUnitRules on its ad unit id and reports to its listener on the main looper. A show reports
// shown, the impression with its data, then dismissed.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.AdUnitRules;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private InterstitialAdEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            InterstitialAdEventListener target = listener;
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
            InterstitialAdEventListener target = listener;
            if (target == null) return;
            target.onAdShown();
            target.onImpression(AdUnitRules.impressionData(adUnitId));
            target.onAdDismissed();
        });
    }

    /** Drops the listener, so no later event is reported. */
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
