// Stand-in for the Google Mobile Ads SDK's app-open ad (an outside SDK not built here). A load
// fails with no fill for a unit id containing "nofill", with an invalid request for an id not of
// the form "ca-app-pub-<digits>/<digits>", and loads otherwise. Show reports shown, then
// dismissed; an ad shows once. Callbacks are posted to the main looper.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class AppOpenAd {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback callback;
    private boolean immersiveMode;
    private boolean shown;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback loadCallback) {
        if (adUnitId.contains("nofill")) {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
            main.post(() -> loadCallback.onAdFailedToLoad(error));
        } else if (!adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId);
            main.post(() -> loadCallback.onAdFailedToLoad(error));
        } else {
            AppOpenAd ad = new AppOpenAd();
            main.post(() -> loadCallback.onAdLoaded(ad));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void show(Activity activity) {
        FullScreenContentCallback target = callback;
        if (target == null) return;
        if (shown) {
            AdError error = new AdError(0, "The ad has already been shown.");
            main.post(() -> target.onAdFailedToShowFullScreenContent(error));
            return;
        }
        shown = true;
        main.post(target::onAdShowedFullScreenContent);
        main.post(target::onAdDismissedFullScreenContent);
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
