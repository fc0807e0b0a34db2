// Stand-in for Yandex's SDK banner view (an outside SDK not built here): it loads by the rules of
// AdUnitRules on its ad unit id (a missing or empty size is an invalid request too) and reports
// to its listener on the main looper. A loaded banner reports its impression once it is attached
// to a window.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.AdUnitRules;

public class BannerAdView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private BannerAdEventListener listener;
    private boolean loaded;
    private boolean impressionReported;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            BannerAdEventListener target = listener;
            if (target == null) return;
            AdRequestError error = AdUnitRules.loadError(adUnitId);
            if (error == null && (adSize == null || adSize.width <= 0 || adSize.height <= 0))
                error = new AdRequestError(2, "Invalid request: no ad size");
            loaded = error == null;
            impressionReported = false;
            if (error != null) target.onAdFailedToLoad(error);
            else {
                target.onAdLoaded();
                if (isAttachedToWindow()) reportImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) reportImpression();
    }

    /** One impression per load. */
    private void reportImpression() {
        if (impressionReported) return;
        impressionReported = true;
        main.post(() -> {
            BannerAdEventListener target = listener;
            if (target != null) target.onImpression(AdUnitRules.impressionData(adUnitId));
        });
    }

    /** Drops the listener, so no later event is reported. */
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
