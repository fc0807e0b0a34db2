// Stand-in for Yandex's SDK interstitial ad listener (an outside SDK not built here).
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.FullscreenAdEventListener;

public interface InterstitialAdEventListener extends FullscreenAdEventListener {
}
