package com.unity3d.scar.adapter.common;

/**
 * Told how an ad load ended.
 */
public interface AdLoadCallback2 {
    void onAdLoaded();
    void onAdFailedToLoad(AdError2 error);
}
