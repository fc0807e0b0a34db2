// Stand-in for InMobi's preload manager (an outside SDK not built here): the two steps of a bid,
// fetching the ad with its price, then loading the fetched ad.
package com.inmobi.ads;

public interface PreloadManager {
    /** Fetches an ad: the listener's onAdFetchSuccessful (with the bid) or onAdFetchFailed. */
    void preload();

    /** Loads the fetched ad: onAdLoadSucceeded, or onAdLoadFailed when nothing was fetched. */
    void load();
}
