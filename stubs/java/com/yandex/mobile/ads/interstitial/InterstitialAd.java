// Stand-in for Yandex's SDK interstitial ad (an outside SDK not built here): see FullscreenAd.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.FullscreenAd;

public class InterstitialAd extends FullscreenAd {
    public InterstitialAd(Context context) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }
}
