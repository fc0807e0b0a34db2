package com.cleversolutions.ads;

import androidx.annotation.Nullable;

/**
 * The state and price of one network ad, as the callbacks and analytics read it.
 */
public interface AdStatusHandler {
    AdType getAdType();

    String getNetwork();

    @Nullable
    String getVersionInfo();

    String getIdentifier();

    int getImpressionDepth();

    double getLifetimeRevenue();

    @PriceAccuracy
    int getPriceAccuracy();

    /**
     * The price per thousand impressions.
     */
    double getCpm();

    @Nullable
    String getCreativeIdentifier();

    boolean isAdCached();

    String getStatus();

    String getError();

    void toggleIgnoreMode();
}
