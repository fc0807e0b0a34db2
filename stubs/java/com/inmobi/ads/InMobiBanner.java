// Stand-in for InMobi's banner view (an outside SDK not built here): it loads an ad for its
// placement id, directly or in the two steps of a bid, and reports to its listener on the main
// looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType {
        ANIMATION_OFF
    }

    private final long placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BannerAdEventListener listener;
    private AdMetaInfo fetched;

    private final PreloadManager preloadManager = new PreloadManager() {
        @Override
        public void preload() {
            InMobiAdRequestStatus error = InMobiAdRequestStatus.forPlacement(placementId);
            AdMetaInfo info = error == null ? new AdMetaInfo(placementId) : null;
            main.post(() -> {
                fetched = info;
                if (listener == null) return;
                if (info != null) listener.onAdFetchSuccessful(InMobiBanner.this, info);
                else listener.onAdFetchFailed(InMobiBanner.this, error);
            });
        }

        @Override
        public void load() {
            main.post(() -> {
                if (listener == null) return;
                if (fetched != null) listener.onAdLoadSucceeded(InMobiBanner.this, fetched);
                else listener.onAdLoadFailed(InMobiBanner.this,
                        new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
            });
        }
    };

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public PreloadManager getPreloadManager() {
        return preloadManager;
    }

    /** The stand-in never refreshes by itself. */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    /** The stand-in draws no transition between ads. */
    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** Request extras (privacy flags); the stand-in's rule does not read them. */
    public void setExtras(Map<String, String> extras) {
    }

    public void load(Context context) {
        InMobiAdRequestStatus error = InMobiAdRequestStatus.forPlacement(placementId);
        main.post(() -> {
            if (listener == null) return;
            if (error == null) listener.onAdLoadSucceeded(this, new AdMetaInfo(placementId));
            else listener.onAdLoadFailed(this, error);
        });
    }

    /** No callback arrives after this. */
    public void destroy() {
        listener = null;
    }
}
