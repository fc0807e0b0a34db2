// Stand-in for IronSource's banner size (an outside SDK not built here): the size in dp of the
// banner a layout is created for.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    final int width;
    final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
