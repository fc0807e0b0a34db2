package com.unity3d.scar.adapter.common;

/**
 * Told how an ad load ended.
 */
public interface AdLoadCallback {
    void onAdLoaded();
    void onAdFailedToLoad(AdError error);
}
