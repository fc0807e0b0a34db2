// A stand-in for Vungle's SDK class Banners: loads a banner of a placement, then hands out its
// view. Loads follow the same placement rules as Vungle.loadAd; callbacks are posted to the main
// looper.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, String adMarkup, BannerAdConfig config,
                                  LoadAdCallback callback) {
        Vungle.load(placementId, adMarkup, callback);
    }

    /**
     * The view of the loaded banner, which it takes; null (with an error posted) when none is
     * loaded.
     */
    public static VungleBanner getBanner(String placementId, String adMarkup, BannerAdConfig config,
                                         PlayAdCallback callback) {
        if (!Vungle.takeAd(placementId, adMarkup)) {
            Vungle.post(() -> callback.onError(placementId, new VungleException(Vungle.AD_UNAVAILABLE)));
            return null;
        }
        return new VungleBanner(Vungle.context, placementId, config.adSize, callback);
    }
}
