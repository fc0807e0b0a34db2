// Stand-in for the Google Mobile Ads SDK's full-screen content callback (an outside SDK not built
// here): the events of showing a full-screen ad, called on the main thread.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
