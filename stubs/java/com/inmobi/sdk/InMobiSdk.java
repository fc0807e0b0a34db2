// Stand-in for InMobi's SDK entry point (an outside SDK not built here): it starts the SDK for an
// account id and keeps the consent and the mute flag the app hands it.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    private static volatile boolean applicationMuted;
    private static volatile JSONObject consent;

    private InMobiSdk() {
    }

    public static String getVersion() {
        return "1.0.0";
    }

    /**
     * Starts the SDK: an empty account id fails. The listener is called on the main looper.
     */
    public static void init(Context context, String accountId, JSONObject consentObject,
                            SdkInitializationListener listener) {
        consent = consentObject;
        String error = accountId == null || accountId.isEmpty() ? "Account id is empty" : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(error));
    }

    /** The user's consent given at initialization, or null before it. */
    public static JSONObject getConsent() {
        return consent;
    }

    /** Mutes the sound of every ad the SDK plays. */
    public static void setApplicationMuted(boolean muted) {
        applicationMuted = muted;
    }

    public static boolean isApplicationMuted() {
        return applicationMuted;
    }
}
