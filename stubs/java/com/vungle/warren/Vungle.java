// A stand-in for Vungle's SDK class Vungle: initializes the SDK, makes bid tokens, and loads and
// plays fullscreen ads. A load succeeds or fails by a rule on the placement id; every callback is
// posted to the main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Vungle {
    // Error codes, as the adapters' error mapping reads them.
    static final int NO_FILL = 1;
    static final int INVALID_CONFIGURATION = 3;
    static final int AD_UNAVAILABLE = 4;
    static final int NOT_INITIALIZED = 9;

    /**
     * The loaded ads, keyed by placement and ad markup; a play or a banner takes its ad out.
     */
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;
    /**
     * The application context given to init, for banner views.
     */
    static volatile Context context;

    private Vungle() {
    }

    /**
     * Starts the SDK for the app id; an empty id fails as an invalid configuration.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        Vungle.context = context.getApplicationContext();
        post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException(INVALID_CONFIGURATION));
            } else {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    /**
     * A token for a bid on the placement, cut to maxSize characters unless maxSize is 0; empty
     * when the placement contains "notoken".
     */
    public static String getAvailableBidTokens(Context context, String placementId, int maxSize) {
        if (placementId == null || placementId.contains("notoken")) return "";
        String token = "bid-token:" + placementId;
        return maxSize > 0 && token.length() > maxSize ? token.substring(0, maxSize) : token;
    }

    /**
     * Loads an ad of the placement; a non-null markup loads that bid's ad (it must not be empty).
     */
    public static void loadAd(String placementId, String adMarkup, AdConfig config, LoadAdCallback callback) {
        load(placementId, adMarkup, callback);
    }

    public static boolean canPlayAd(String placementId, String adMarkup) {
        return loaded.contains(key(placementId, adMarkup));
    }

    /**
     * Plays the loaded ad: creative id, start, viewed, the reward for a placement whose id contains
     * "rewarded", then the end.
     */
    public static void playAd(String placementId, String adMarkup, AdConfig config, PlayAdCallback callback) {
        post(() -> {
            if (!takeAd(placementId, adMarkup)) {
                callback.onError(placementId, new VungleException(AD_UNAVAILABLE));
                return;
            }
            callback.creativeId(creativeId(placementId));
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            boolean rewarded = placementId.toLowerCase(Locale.ENGLISH).contains("rewarded");
            if (rewarded) callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, rewarded, false);
            callback.onAdEnd(placementId);
        });
    }

    static void load(String placementId, String adMarkup, LoadAdCallback callback) {
        post(() -> {
            int error;
            if (!initialized) error = NOT_INITIALIZED;
            else if (placementId == null || placementId.isEmpty()) error = INVALID_CONFIGURATION;
            else if (adMarkup != null && adMarkup.isEmpty()) error = INVALID_CONFIGURATION;
            else if (placementId.contains("nofill")) error = NO_FILL;
            else error = 0;
            if (error != 0) {
                callback.onError(placementId, new VungleException(error));
            } else {
                loaded.add(key(placementId, adMarkup));
                callback.onAdLoad(placementId);
            }
        });
    }

    static boolean takeAd(String placementId, String adMarkup) {
        return loaded.remove(key(placementId, adMarkup));
    }

    static String creativeId(String placementId) {
        return "creative-" + placementId;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static String key(String placementId, String adMarkup) {
        return placementId + '\n' + (adMarkup == null ? "" : adMarkup);
    }
}
