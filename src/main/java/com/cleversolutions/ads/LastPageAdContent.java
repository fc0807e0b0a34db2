/*
 * Holds the five strings of the app's own ad. They are set once in the constructor and read
 * through getters.
 */
package com.cleversolutions.ads;

import androidx.annotation.NonNull;

/**
 * The app's own ad, shown when no network ad is ready.
 */
public class LastPageAdContent {
    private final String headline;
    private final String adText;
    private final String destinationURL;
    private final String imageURL;
    private final String iconURL;

    /**
     * Each argument is annotated non-null, and the fields keep whatever is passed.
     */
    public LastPageAdContent(@NonNull String headline, @NonNull String adText,
                             @NonNull String destinationURL, @NonNull String imageURL,
                             @NonNull String iconURL) {
        this.headline = headline;
        this.adText = adText;
        this.destinationURL = destinationURL;
        this.imageURL = imageURL;
        this.iconURL = iconURL;
    }

    public String getHeadline() {
        return headline;
    }

    public String getAdText() {
        return adText;
    }

    public String getDestinationURL() {
        return destinationURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getIconURL() {
        return iconURL;
    }
}
