// Stand-in for InMobi's fullscreen ad (an outside SDK not built here): it loads an ad for its
// placement id, directly or in the two steps of a bid, and shows it; events reach its listener on
// the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdMetaInfo fetched;
    private AdMetaInfo loaded;

    private final PreloadManager preloadManager = new PreloadManager() {
        @Override
        public void preload() {
            InMobiAdRequestStatus error = InMobiAdRequestStatus.forPlacement(placementId);
            AdMetaInfo info = error == null ? new AdMetaInfo(placementId) : null;
            main.post(() -> {
                fetched = info;
                if (info != null) listener.onAdFetchSuccessful(InMobiInterstitial.this, info);
                else listener.onAdFetchFailed(InMobiInterstitial.this, error);
            });
        }

        @Override
        public void load() {
            main.post(() -> {
                loaded = fetched;
                if (loaded != null) listener.onAdLoadSucceeded(InMobiInterstitial.this, loaded);
                else listener.onAdLoadFailed(InMobiInterstitial.this,
                        new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
            });
        }
    };

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Request extras (privacy flags); the stand-in's rule does not read them. */
    public void setExtras(Map<String, String> extras) {
    }

    public PreloadManager getPreloadManager() {
        return preloadManager;
    }

    public void load() {
        InMobiAdRequestStatus error = InMobiAdRequestStatus.forPlacement(placementId);
        main.post(() -> {
            loaded = error == null ? new AdMetaInfo(placementId) : null;
            if (loaded != null) listener.onAdLoadSucceeded(this, loaded);
            else listener.onAdLoadFailed(this, error);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * Shows the loaded ad once: displayed, the reward (the SDK does not know whether the placement
     * is rewarded, so it is always unlocked), then dismissed.
     */
    public void show() {
        AdMetaInfo info = loaded;
        loaded = null;
        if (info == null) {
            main.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        main.post(() -> listener.onAdDisplayed(this, info));
        main.post(() -> listener.onRewardsUnlocked(this, new HashMap<>()));
        main.post(() -> listener.onAdDismissed(this));
    }
}
