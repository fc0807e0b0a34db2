// A stand-in for Vungle's SDK class AdConfig: the options of a load or a play.
package com.vungle.warren;

public class AdConfig {
    /**
     * The banner sizes in dp.
     */
    public enum AdSize {
        BANNER(320, 50),
        BANNER_LEADERBOARD(728, 90),
        VUNGLE_MREC(300, 250);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    boolean muted;

    /**
     * Sets whether the ad plays with its sound muted.
     */
    public void d(boolean muted) {
        this.muted = muted;
    }
}
