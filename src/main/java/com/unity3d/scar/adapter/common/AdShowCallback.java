package com.unity3d.scar.adapter.common;

/**
 * Told what happens to an ad once it is shown.
 */
public interface AdShowCallback {
    void onAdOpened();
    void onAdClosed();
    void onAdFailedToShow(AdError error);
}
