// Stand-in for Yandex's SDK banner size (an outside SDK not built here): a width and height in dp.
package com.yandex.mobile.ads.banner;

public class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner of exactly the given width and height in dp. */
    public static AdSize flexibleSize(int width, int height) {
        return new AdSize(width, height);
    }
}
