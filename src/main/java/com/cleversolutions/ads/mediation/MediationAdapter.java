package com.cleversolutions.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cleversolutions.ads.CASAppOpen;
import com.cleversolutions.ads.bidding.BiddingUnit;
import com.cleversolutions.basement.CASHandler;

import java.util.ArrayList;

/**
 * A network in the build: it initializes the network's SDK once and makes the agents or bidding
 * units of the settings' entries for that network.
 */
public abstract class MediationAdapter {
    private final String net;
    private final ArrayList<MediationInitListener> initListeners = new ArrayList<>();
    private boolean initializing;
    private boolean initialized;
    @Nullable
    private String initError;
    @Nullable
    private MediationInfo settings;

    protected MediationAdapter(@NonNull String net) {
        this.net = net;
    }

    @NonNull
    public String getNet() {
        return net;
    }

    /**
     * The network's SDK version.
     */
    @NonNull
    public abstract String getVersion();

    /**
     * Starts the network's SDK; ends with {@link #onInitialized(String)}.
     */
    @WorkerThread
    protected abstract void initMain();

    /**
     * Initializes the network once; the listener is told on the worker thread when it ended.
     * A failed initialization is tried again on the next call.
     */
    @WorkerThread
    public void initialize(@Nullable MediationInitListener listener) {
        if (initialized) {
            if (listener != null) listener.onMediationInitialized(this);
            return;
        }
        if (listener != null) initListeners.add(listener);
        if (initializing) return;
        initializing = true;
        try {
            initMain();
        } catch (Throwable e) {
            onInitialized(e.toString());
        }
    }

    /**
     * Called by the subclass from any thread: null error on success.
     */
    protected final void onInitialized(@Nullable String error) {
        CASHandler.post(() -> {
            initializing = false;
            initialized = error == null;
            initError = error;
            ArrayList<MediationInitListener> listeners = new ArrayList<>(initListeners);
            initListeners.clear();
            for (MediationInitListener listener : listeners) listener.onMediationInitialized(this);
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Why the last initialization failed, or null.
     */
    @Nullable
    public String getInitError() {
        return initError;
    }

    /**
     * The network's entry of the settings with its app-level keys: the first one applied.
     */
    @Nullable
    public MediationInfo getSettings() {
        return settings;
    }

    public void applySettings(@NonNull MediationInfo info) {
        if (settings == null) settings = info;
    }

    /**
     * The waterfall agent of the entry for a format (1 banner, 2 interstitial, 4 rewarded), or
     * null when the network does not serve it.
     */
    @Nullable
    public MediationAgent initAgent(int type, @NonNull MediationInfo info) {
        return null;
    }

    /**
     * The bidding unit of the entry for a format, or null when the network does not bid for it.
     */
    @Nullable
    public BiddingUnit initBidding(int type, @NonNull MediationInfo info) {
        return null;
    }

    /**
     * The network's app-open ad, or null when it has none.
     */
    @Nullable
    public AppOpenAdAdapter initAppOpenAd(@NonNull String adUnitId, @NonNull CASAppOpen ad) {
        return null;
    }

    public void onDebugModeChanged(boolean enabled) {
    }

    public void onMuteAdSoundsChanged(boolean muted) {
    }
}
