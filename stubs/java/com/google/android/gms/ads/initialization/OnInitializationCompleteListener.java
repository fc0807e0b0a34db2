// Stand-in for the Google Mobile Ads SDK's initialization listener (an outside SDK not built
// here): told on the main thread when the SDK is ready.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
