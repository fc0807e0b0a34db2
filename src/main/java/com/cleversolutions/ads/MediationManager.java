package com.cleversolutions.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cleversolutions.basement.CASEvent;

/**
 * A mediation manager: loads and shows the ads of one manager id.
 */
public interface MediationManager {
    String getManagerID();

    boolean isEnabled(@NonNull AdType type);

    void setEnabled(@NonNull AdType type, boolean enabled);

    boolean isDemoAdMode();

    void loadInterstitial();

    boolean isInterstitialReady();

    void showInterstitial(@NonNull Activity activity, @Nullable AdCallback callback);

    void loadRewardedAd();

    boolean isRewardedAdReady();

    void showRewardedAd(@NonNull Activity activity, @Nullable AdCallback callback);

    /**
     * Shows an interstitial each time the user returns to the app.
     */
    void enableAppReturnAds(@NonNull AdCallback callback);

    void disableAppReturnAds();

    void skipNextAppReturnAds();

    boolean isFullscreenAdVisible();

    CASEvent<AdLoadCallback> getOnAdLoadEvent();

    CASEvent<AdStatusListener> getOnStatusChanged();

    void setLastPageAdContent(@Nullable LastPageAdContent content);

    @Nullable
    LastPageAdContent getLastPageAdContent();
}
