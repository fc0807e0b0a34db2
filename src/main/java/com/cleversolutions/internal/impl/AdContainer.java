/*
 * Loads travel as ManagerTask posts to the worker thread, and only for a ManagerImpl manager.
 * Results come back through onBannerReady and onBannerEmpty, which switch to the main thread
 * before touching the view. content is the one record of the shown banner, and isAdReady, refresh
 * and visibility handling all read it. refreshTask is the only scheduled Runnable, and it is
 * removed before every reschedule or load, so at most one refresh is ever pending.
 */
package com.cleversolutions.internal.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.basement.CASHandler;
import com.cleversolutions.internal.content.BannerContent;
import com.cleversolutions.internal.lastpagead.LastPageBannerAgent;

/**
 * The banner view an app puts in its layout. With a manager it asks for a banner of its size,
 * shows what it gets, and, while autoload is on, loads the next one every
 * {@link com.cleversolutions.ads.AdsSettings#getBannerRefreshInterval()} seconds. A size change
 * loads a banner of the new size; a hidden view hides its banner.
 */
public class AdContainer extends FrameLayout {
    /**
     * The fields are volatile because worker-thread code and app threads read them while the main
     * thread writes them.
     */
    @NonNull
    private volatile AdSize size = AdSize.BANNER;
    @Nullable
    private volatile MediationManager manager;
    private volatile boolean autoload = true;
    @Nullable
    private volatile BannerContent content;
    @Nullable
    private AdCallback adCallback;
    @Nullable
    private AdError lastError;
    /**
     * A single instance is kept so that removeCallbacks can cancel exactly the pending refresh.
     */
    private final Runnable refreshTask = this::refresh;

    public AdContainer(@NonNull Context context) {
        super(context);
    }

    public AdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainer(@NonNull Context context, @Nullable MediationManager manager) {
        super(context);
        this.manager = manager;
    }

    @NonNull
    public AdSize getSize() {
        return size;
    }

    /**
     * A new size drops the shown banner and loads one of that size.
     */
    @MainThread
    public void setSize(@NonNull AdSize size) {
        AdSize old = this.size;
        // An equal size is a no-op, so re-setting the current size neither drops nor reloads the
        // banner.
        if (old.equals(size)) return;
        this.size = size;
        MediationManager manager = this.manager;
        if (manager instanceof ManagerImpl) {
            ManagerImpl impl = (ManagerImpl) manager;
            // The manager receives the old and new sizes on the worker thread before the view
            // drops its own banner.
            CASHandler.post(impl.new ManagerTask(ManagerImpl.Action.SetBannerSize, old, size));
        }
        BannerContent current = content;
        if (current != null) {
            content = null;
            current.hideBanner(this);
            // The old banner is hidden from this view before it is destroyed.
            current.destroy();
        }
        tryLoadAd();
    }

    @Nullable
    public MediationManager getManager() {
        return manager;
    }

    @MainThread
    public void setManager(@Nullable MediationManager manager) {
        this.manager = manager;
        // Setting a manager, or null, immediately tries a load; with null, nothing is posted.
        tryLoadAd();
    }

    public boolean isAutoloadEnabled() {
        return autoload;
    }

    public void setAutoloadEnabled(boolean enabled) {
        autoload = enabled;
        // Disabling doesn't cancel a pending refresh, but that refresh then does nothing, because
        // tryLoadAd checks autoload.
        if (enabled && content == null) tryLoadAd();
    }

    /**
     * Gets the events of the shown banners.
     */
    public void setAdCallback(@Nullable AdCallback callback) {
        adCallback = callback;
        BannerContent current = content;
        if (current != null) current.setCallback(callback);
    }

    /**
     * True while a banner is shown.
     */
    public boolean isAdReady() {
        return content != null;
    }

    /**
     * The error of the last load that found no banner, or null.
     */
    @Nullable
    public AdError getLastError() {
        return lastError;
    }

    /**
     * Asks the manager for the next banner of this size.
     */
    public void loadNextAd() {
        // Clearing the pending refresh stops a manual load from being followed by a second, timed
        // one.
        removeCallbacks(refreshTask);
        MediationManager manager = this.manager;
        if (manager instanceof ManagerImpl) {
            ManagerImpl impl = (ManagerImpl) manager;
            // The current banner goes with the request so the manager knows what is being
            // replaced; managers that are not ManagerImpl get no request.
            CASHandler.post(impl.new ManagerTask(ManagerImpl.Action.LoadBannerView, this, content));
        }
    }

    /**
     * Loads the next banner while autoload is on.
     */
    public void tryLoadAd() {
        if (autoload) loadNextAd();
    }

    @WorkerThread
    public void onBannerReady(@NonNull BannerContent banner) {
        CASHandler.main(() -> show(banner));
    }

    @MainThread
    private void show(@NonNull BannerContent banner) {
        BannerContent old = content;
        // A banner that is already shown is not handled twice.
        if (old == banner) return;
        // Last-page banners take their size from this view.
        if (banner.getAgent() instanceof LastPageBannerAgent) banner.getAgent().setSize(size);
        banner.setCallback(adCallback);
        if (!banner.showIn(this)) {
            // If the banner can't be shown, it is destroyed and the previous banner stays in
            // place.
            banner.destroy();
            return;
        }
        content = banner;
        lastError = null;
        // The old banner is destroyed only after the new one is showing.
        if (old != null) old.destroy();
        scheduleRefresh();
    }

    @WorkerThread
    public void onBannerEmpty(@NonNull AdError error) {
        CASHandler.main(() -> {
            // The current banner, if any, stays shown; the error is recorded and passed on, and a
            // retry or refresh is scheduled.
            lastError = error;
            AdCallback callback = adCallback;
            if (callback != null) callback.onShowFailed(error.getMessage());
            scheduleRefresh();
        });
    }

    private void scheduleRefresh() {
        removeCallbacks(refreshTask);
        BannerContent current = content;
        int interval = CAS.getSettings().getBannerRefreshInterval();
        // A refresh is scheduled only with autoload on, a positive interval, and either no banner
        // or a refreshable one; for example, an interval of 30 posts the task after 30000 ms.
        if (autoload && interval > 0 && (current == null || current.isRefreshable()))
            postDelayed(refreshTask, interval * 1000L);
    }

    private void refresh() {
        BannerContent current = content;
        // While the banner pauses refreshing, the check is simply deferred by another full
        // interval.
        if (current != null && current.isRefreshPaused()) scheduleRefresh();
        else tryLoadAd();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        BannerContent current = content;
        if (current == null) return;
        // GONE hides the banner and stops refreshing; any other visibility, INVISIBLE included,
        // shows it again and restarts the timer if that works.
        if (visibility == GONE) {
            removeCallbacks(refreshTask);
            current.hideBanner(this);
        } else if (current.showIn(this)) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching a view that has no banner starts a load, so a container inflated from XML
        // loads once it has a manager.
        if (content == null) tryLoadAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the timer but keeps the banner; reattaching doesn't reload while content
        // is set.
        removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    /**
     * Drops the banner for good.
     */
    public void destroy() {
        removeCallbacks(refreshTask);
        BannerContent current = content;
        content = null;
        // content is cleared before destroy so that nothing reads a destroyed banner, and
        // removeAllViews clears whatever the banner placed here.
        if (current != null) current.destroy();
        removeAllViews();
    }
}
