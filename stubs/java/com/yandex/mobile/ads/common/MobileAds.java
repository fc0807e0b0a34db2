// Stand-in for Yandex's SDK entry point (an outside SDK not built here): it starts the SDK and
// tells its version.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Answers the listener on the main looper, as the SDK does once it has started. */
    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }

    public static String getLibraryVersion() {
        return "5.10.0";
    }
}
