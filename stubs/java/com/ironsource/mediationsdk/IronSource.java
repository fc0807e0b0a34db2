// Stand-in for IronSource's SDK entry point (an outside SDK not built here): initialization with an
// app key, demand-only instances (interstitial, rewarded video, banner), the LevelPlay mediation ad
// units (interstitial, rewarded video, banner) and their impression data. Every callback is posted
// to the main looper.
//
// Demand-only instances load by their id: an empty id fails with ERROR_CODE_INVALID_INSTANCE, an id
// containing "nofill" (or a numeric id ending in 404) has no fill, other ids load.
// LevelPlay ad units fill from the app's dashboard, which the stand-in reads from the app key:
// "<app id>;<ad unit>=<network>[:<eCPM>];..." with the ad units interstitial, rewarded and banner.
// A listed unit fills from that network, with the revenue eCPM / 1000 or undisclosed (null) without
// an eCPM; a unit whose value contains "nofill" has no fill; an unlisted unit fills from
// "ironSource" with undisclosed revenue.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every ad's state in static fields: the ready demand-only ids, the loaded demand-only
 * banners and each LevelPlay unit's one loaded ad are guarded by the class lock, since calls may
 * come from any thread. Each posted task reads the listener when it runs on the main looper, not
 * when the call was made, so a listener set or cleared in between is the one used.
 */
public class IronSource {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final CopyOnWriteArrayList<ImpressionDataListener> impressionListeners =
            new CopyOnWriteArrayList<>();
    private static final HashSet<String> readyInterstitials = new HashSet<>();
    private static final HashSet<String> readyRewardedVideos = new HashSet<>();
    private static final HashMap<String, ISDemandOnlyBannerLayout> demandOnlyBanners = new HashMap<>();

    /** Null until init. */
    private static volatile String appKey;
    private static volatile boolean adaptersDebug;
    private static volatile ISDemandOnlyInterstitialListener demandOnlyInterstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener demandOnlyRewardedVideoListener;
    private static final FullscreenUnit interstitial = new FullscreenUnit("interstitial");
    private static final FullscreenUnit rewardedVideo = new FullscreenUnit("rewarded");

    public static void init(Context context, String appKey, InitializationListener listener) {
        ContextProvider.getInstance().updateAppContext(context);
        if (context instanceof Activity) ContextProvider.getInstance().updateActivity((Activity) context);
        IronSource.appKey = appKey;
        main.post(listener::onInitializationComplete);
    }

    public static void setAdaptersDebug(boolean enabled) {
        // Only the flag is kept here, and nothing else reads it; the real SDK's call turns on its
        // adapters' debug logging.
        adaptersDebug = enabled;
    }

    public static boolean isAdaptersDebug() {
        return adaptersDebug;
    }

    /** The host's Activity was resumed: ads are presented on it. */
    public static void onResume(Activity activity) {
        ContextProvider.getInstance().updateActivity(activity);
    }

    /** The host's Activity was paused: it is no longer the one to present on. */
    public static void onPause(Activity activity) {
        if (ContextProvider.getInstance().getCurrentActiveActivity() == activity)
            ContextProvider.getInstance().updateActivity(null);
    }

    // Demand-only

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        demandOnlyInterstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        demandOnlyRewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        IronSourceError error = checkInstance(instanceId, IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW);
        main.post(() -> {
            ISDemandOnlyInterstitialListener listener = demandOnlyInterstitialListener;
            if (error == null) synchronized (IronSource.class) {
                readyInterstitials.add(instanceId);
            }
            if (listener == null) return;
            if (error == null) listener.onInterstitialAdReady(instanceId);
            else listener.onInterstitialAdLoadFailed(instanceId, error);
        });
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    /** Opens, then closes the ready ad of the instance; it is not ready again. */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean ready;
        synchronized (IronSource.class) {
            ready = readyInterstitials.remove(instanceId);
        }
        main.post(() -> {
            ISDemandOnlyInterstitialListener listener = demandOnlyInterstitialListener;
            if (listener == null) return;
            if (!ready) {
                listener.onInterstitialAdShowFailed(instanceId, notReady());
                return;
            }
            // The close is posted right after the open, with no screen shown in between; the real
            // SDK reports the close only when the user dismisses the ad.
            listener.onInterstitialAdOpened(instanceId);
            main.post(() -> listener.onInterstitialAdClosed(instanceId));
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        IronSourceError error = checkInstance(instanceId, IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW);
        main.post(() -> {
            ISDemandOnlyRewardedVideoListener listener = demandOnlyRewardedVideoListener;
            if (error == null) synchronized (IronSource.class) {
                readyRewardedVideos.add(instanceId);
            }
            if (listener == null) return;
            if (error == null) listener.onRewardedVideoAdLoadSuccess(instanceId);
            else listener.onRewardedVideoAdLoadFailed(instanceId, error);
        });
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    /** Opens the ready ad of the instance, rewards, then closes; it is not ready again. */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        boolean ready;
        synchronized (IronSource.class) {
            ready = readyRewardedVideos.remove(instanceId);
        }
        main.post(() -> {
            ISDemandOnlyRewardedVideoListener listener = demandOnlyRewardedVideoListener;
            if (listener == null) return;
            if (!ready) {
                listener.onRewardedVideoAdShowFailed(instanceId, notReady());
                return;
            }
            // The reward and the close follow the open at once, with no playback; the real SDK
            // rewards only once the video has been watched, and closes when the user dismisses it.
            listener.onRewardedVideoAdOpened(instanceId);
            main.post(() -> {
                listener.onRewardedVideoAdRewarded(instanceId);
                listener.onRewardedVideoAdClosed(instanceId);
            });
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout,
                                              String instanceId) {
        IronSourceError error = checkInstance(instanceId, IronSourceError.ERROR_BN_LOAD_NO_FILL);
        main.post(() -> {
            if (error == null) synchronized (IronSource.class) {
                demandOnlyBanners.put(instanceId, layout);
            }
            ISDemandOnlyBannerListener listener = layout.getBannerDemandOnlyListener();
            if (listener == null) return;
            if (error == null) listener.onBannerAdLoaded(instanceId);
            else listener.onBannerAdLoadFailed(instanceId, error);
        });
    }

    /** The instance's loaded layout leaves its parent. */
    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout;
        synchronized (IronSource.class) {
            layout = demandOnlyBanners.remove(instanceId);
        }
        if (layout != null) main.post(() -> {
            if (layout.getParent() instanceof android.view.ViewGroup)
                ((android.view.ViewGroup) layout.getParent()).removeView(layout);
        });
    }

    private static IronSourceError checkInstance(String instanceId, int noFillCode) {
        if (appKey == null)
            return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "SDK not initialized");
        if (instanceId == null || instanceId.isEmpty())
            return new IronSourceError(IronSourceError.ERROR_CODE_INVALID_INSTANCE, "Missing instance id");
        if (instanceId.contains("nofill") || instanceId.matches("\\d*404"))
            return new IronSourceError(noFillCode, "No ads to show");
        return null;
    }

    // LevelPlay

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout layout) {
        IronSourceError error = levelPlayError("banner", IronSourceError.ERROR_BN_LOAD_NO_FILL);
        AdInfo info = error == null ? levelPlayAd("banner") : null;
        main.post(() -> {
            if (layout.isDestroyed()) return;
            if (info != null) layout.onLoaded(info);
            if (layout.listener == null) return;
            if (info != null) layout.listener.onAdLoaded(info);
            else layout.listener.onAdLoadFailed(error);
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroy();
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitial.listener = listener;
    }

    public static void loadInterstitial() {
        interstitial.load();
    }

    public static boolean isInterstitialReady() {
        return interstitial.isReady();
    }

    public static void showInterstitial() {
        interstitial.show();
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideo.listener = listener;
    }

    public static void loadRewardedVideo() {
        rewardedVideo.load();
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideo.isReady();
    }

    public static void showRewardedVideo() {
        rewardedVideo.show();
    }

    /** A LevelPlay fullscreen ad unit: its one listener and its loaded ad, null when none. */
    private static final class FullscreenUnit {
        private final String name;
        private volatile LevelPlayInterstitialListener listener;
        private AdInfo ad;

        FullscreenUnit(String name) {
            this.name = name;
        }

        void load() {
            IronSourceError error = levelPlayError(name, IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW);
            AdInfo info = error == null ? levelPlayAd(name) : null;
            main.post(() -> {
                synchronized (IronSource.class) {
                    ad = info;
                }
                LevelPlayInterstitialListener target = listener;
                if (target == null) return;
                if (info != null) target.onAdReady(info);
                else target.onAdLoadFailed(error);
            });
        }

        boolean isReady() {
            synchronized (IronSource.class) {
                return ad != null;
            }
        }

        /** Opens the loaded ad, reports its impression, rewards a rewarded video, then closes. */
        void show() {
            AdInfo info;
            synchronized (IronSource.class) {
                info = ad;
                ad = null;
            }
            main.post(() -> {
                LevelPlayInterstitialListener target = listener;
                if (target == null) return;
                if (info == null) {
                    target.onAdShowFailed(notReady(), null);
                    return;
                }
                // The open, impression, reward and close follow one another at once, with no
                // screen; the real SDK waits for the user to watch and then dismiss the ad.
                target.onAdOpened(info);
                postImpression(info);
                main.post(() -> {
                    if (target instanceof LevelPlayRewardedVideoListener)
                        ((LevelPlayRewardedVideoListener) target).onAdRewarded(info);
                    target.onAdClosed(info);
                });
            });
        }
    }

    /** The dashboard's value for the ad unit in the app key, or null when it is not listed. */
    private static String dashboardValue(String adUnit) {
        String key = appKey;
        if (key == null) return null;
        String[] parts = key.split(";");
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith(adUnit + "=")) return parts[i].substring(adUnit.length() + 1);
        }
        return null;
    }

    private static IronSourceError levelPlayError(String adUnit, int noFillCode) {
        if (appKey == null)
            return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "SDK not initialized");
        String value = dashboardValue(adUnit);
        if (value != null && value.contains("nofill"))
            return new IronSourceError(noFillCode, "No ads to show");
        return null;
    }

    /** A new auction's ad of the unit's dashboard network; the eCPM is also given encrypted. */
    private static AdInfo levelPlayAd(String adUnit) {
        String value = dashboardValue(adUnit);
        if (value == null) value = "ironSource";
        int separator = value.indexOf(':');
        String network = separator < 0 ? value : value.substring(0, separator);
        String ecpm = separator < 0 ? "" : value.substring(separator + 1);
        Double revenue = ecpm.isEmpty() ? null : Double.parseDouble(ecpm) / 1000.0;
        String encrypted = Base64.encodeToString(ecpm.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return new AdInfo(network, revenue, encrypted, UUID.randomUUID().toString());
    }

    // Impression data

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.addIfAbsent(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    /** Every impression data listener is told of the shown ad's impression. */
    static void postImpression(AdInfo info) {
        ImpressionData data = new ImpressionData(info.getAuctionId(), info.getRevenue());
        main.post(() -> {
            for (ImpressionDataListener listener : impressionListeners) listener.onImpressionSuccess(data);
        });
    }

    private static IronSourceError notReady() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }
}
