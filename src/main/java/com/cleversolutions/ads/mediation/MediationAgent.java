package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.basement.CASHandler;
import com.cleversolutions.internal.content.AdContent;
import com.cleversolutions.internal.mediation.MediationLoadListener;
import com.cleversolutions.internal.services.CASCore;

/**
 * One ad of a network. A subclass loads it in {@link #requestAd()}, shows it in {@link #showAd()}
 * and reports the network's callbacks through the {@code onAd...} methods, from any thread: they
 * are handled on the worker thread.
 */
public abstract class MediationAgent extends MediationUnit {
    @Nullable
    private AdContent contentListener;
    @Nullable
    private MediationLoadListener loadListener;
    private boolean waitForPayments;

    /**
     * Loads the ad; called on the worker thread.
     */
    public abstract void requestAd();

    /**
     * Shows the loaded fullscreen ad; called on the main thread.
     */
    @MainThread
    public void showAd() {
        showFailed("Not supported format");
    }

    /**
     * Releases the network's ad; overrides call super.
     */
    public void disposeAd() {
    }

    /**
     * False when the ad can only be shown while the device is online.
     */
    public boolean isShowWithoutNetwork() {
        return true;
    }

    @WorkerThread
    @Override
    public void beginRequest() {
        markLoading();
        try {
            requestAd();
        } catch (Throwable e) {
            onAdFailedToLoad(e.toString(), 0);
        }
    }

    /**
     * Runs {@link #onRequestMainThread()} on the main thread; an exception fails the load.
     */
    public final void requestMainThread() {
        CASHandler.main(() -> {
            try {
                onRequestMainThread();
            } catch (Throwable e) {
                onAdFailedToLoad(e.toString(), 0);
            }
        });
    }

    @MainThread
    public void onRequestMainThread() {
    }

    /**
     * Hands the target to {@link #onDestroyMainThread(Object)} on the main thread.
     */
    public final void destroyMainThread(@Nullable Object target) {
        if (target == null) return;
        CASHandler.main(() -> {
            try {
                onDestroyMainThread(target);
            } catch (Throwable e) {
                warning("Destroy: " + e);
            }
        });
    }

    @MainThread
    public void onDestroyMainThread(@NonNull Object target) {
    }

    /**
     * Disposes the ad; an exception is only logged. The unit may then be requested again.
     */
    public final void safeDisposeAd() {
        try {
            disposeAd();
        } catch (Throwable e) {
            warning("Dispose: " + e);
        }
        resetStatus();
    }

    /**
     * Shows the ad for the content, which gets the ad's events.
     */
    @WorkerThread
    public final void tryShowFullscreenAd(@NonNull AdContent content) {
        contentListener = content;
        if (!isShowWithoutNetwork() && !CASHandler.isNetworkConnected()) {
            showFailed("No internet connection");
            return;
        }
        CASHandler.main(() -> {
            try {
                showAd();
            } catch (Throwable e) {
                showFailed(e.toString());
            }
        });
    }

    public final void onAdLoaded() {
        CASHandler.post(this::completeRequest);
    }

    public final void onAdFailedToLoad(String message, int code) {
        onAdFailedToLoad(message, code, -1f);
    }

    /**
     * A negative delay in seconds takes the default one.
     */
    public final void onAdFailedToLoad(String message, int code, float retryDelaySeconds) {
        String text = message == null ? "" : message;
        long delay = retryDelaySeconds < 0 ? -1L : (long) (retryDelaySeconds * 1000);
        CASHandler.post(() -> failRequest(text, code, delay));
    }

    public final void onAdShown() {
        toContent(content -> content.reportShown(this));
    }

    public final void onAdClicked() {
        toContent(content -> content.reportClick(this));
    }

    /**
     * The user earned the reward.
     */
    public final void onAdCompleted() {
        toContent(AdContent::markClicked);
    }

    public final void onAdClosed() {
        toContent(content -> content.resetState(this));
    }

    public final void showFailed(@NonNull String message) {
        toContent(content -> content.onLoadFailed(this, message));
    }

    /**
     * The network paid the impression: revenue of one impression in USD.
     */
    public final void onAdRevenuePaid(double revenue, int priceAccuracy) {
        toContent(content -> content.reportPaidImpression(this, revenue, priceAccuracy));
    }

    /**
     * Hands a network event to the shown content, if any, on the worker thread.
     */
    private void toContent(@NonNull ContentEvent event) {
        CASHandler.post(() -> {
            AdContent content = contentListener;
            if (content != null) event.deliver(content);
        });
    }

    private interface ContentEvent {
        void deliver(@NonNull AdContent content);
    }

    @Override
    protected void notifyLoaded() {
        MediationLoadListener listener = loadListener;
        if (listener != null) listener.onLoaded(this);
        else super.notifyLoaded();
    }

    @Override
    protected void notifyFailed() {
        MediationLoadListener listener = loadListener;
        if (listener != null) listener.onFailedToLoad(this);
        else super.notifyFailed();
    }

    /**
     * The controller's Activity, else the one of the context service.
     */
    @NonNull
    public Activity findActivity() {
        Context context = getContext();
        if (context instanceof Activity) return (Activity) context;
        return getContextService().getActivity();
    }

    @NonNull
    public MediationPrivacy getPrivacySettings() {
        return CASCore.INSTANCE.getPrivacySettings();
    }

    @NonNull
    public AdsSettings getAdSettings() {
        return CAS.getSettings();
    }

    @Nullable
    public AdContent getContentListener() {
        return contentListener;
    }

    public void setContentListener(@Nullable AdContent contentListener) {
        this.contentListener = contentListener;
    }

    @Nullable
    public MediationLoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(@Nullable MediationLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * True when the network reports the revenue itself, so the shown impression waits for it.
     */
    public boolean isWaitForPayments() {
        return waitForPayments;
    }

    public void setWaitForPayments(boolean waitForPayments) {
        this.waitForPayments = waitForPayments;
    }
}
