// A stand-in for Vungle's SDK class BannerAdConfig: the options of a banner, with its size.
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
    final AdSize adSize;

    public BannerAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }
}
