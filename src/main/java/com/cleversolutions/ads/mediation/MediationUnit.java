package com.cleversolutions.ads.mediation;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.internal.mediation.MediationController;
import com.cleversolutions.internal.services.CASCore;

/**
 * One entry of a format's waterfall: a network agent or a bidding unit. Its requests run on the
 * worker thread; a controller requests one unit at a time and is told how each request ended.
 */
public abstract class MediationUnit implements AdStatusHandler {
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_LOADED = 2;
    private static final int STATUS_FAILED = 3;
    private static final long DEFAULT_ERROR_DELAY = 10_000L;

    @NonNull
    private MediationInfo networkInfo = new MediationInfo("", null, null);
    private int type = 2;
    @Nullable
    private MediationController manager;
    private double cpm;
    private int priceAccuracy;
    private int status = STATUS_IDLE;
    private int errorCode;
    @NonNull
    private String error = "";
    private long retryTime;
    private boolean ignored;

    protected MediationUnit() {
    }

    protected MediationUnit(int type, @NonNull MediationInfo data) {
        this.type = type;
        this.networkInfo = data;
    }

    /**
     * Sets up the unit for a format of the controller: type 1 banner, 2 interstitial,
     * 4 rewarded, and the floor eCPM.
     */
    public void initUnit(@Nullable MediationController manager, int type, @NonNull MediationInfo info,
                         double cpm, @Nullable AdSize size) {
        this.manager = manager;
        this.type = type;
        this.networkInfo = info;
        this.cpm = cpm;
    }

    /**
     * Starts the unit's request on the worker thread.
     */
    @WorkerThread
    public abstract void beginRequest();

    /**
     * The request took too long: it fails unless it ended already.
     */
    @WorkerThread
    public void onRequestTimeout() {
        if (status == STATUS_LOADING) failRequest("Timeout", 0, -1L);
    }

    protected final void markLoading() {
        status = STATUS_LOADING;
        error = "";
    }

    @WorkerThread
    protected final void completeRequest() {
        status = STATUS_LOADED;
        error = "";
        retryTime = 0L;
        notifyLoaded();
    }

    /**
     * Ends the request with an error; the unit is not requested again during the delay in
     * milliseconds (negative takes the default delay).
     */
    @WorkerThread
    protected final void failRequest(@NonNull String message, int code, long delay) {
        status = STATUS_FAILED;
        errorCode = code;
        setErrorDelay(message, delay);
        notifyFailed();
    }

    /**
     * Forgets the loaded ad: the unit may be requested again.
     */
    protected final void resetStatus() {
        status = STATUS_IDLE;
    }

    protected void notifyLoaded() {
        if (manager != null) manager.onUnitLoaded(this);
    }

    protected void notifyFailed() {
        if (manager != null) manager.onUnitFailed(this);
    }

    public void setErrorDelay(@NonNull String message, long delay) {
        error = message;
        retryTime = System.currentTimeMillis() + (delay < 0 ? DEFAULT_ERROR_DELAY : delay);
    }

    /**
     * Whether the controller may request the unit now.
     */
    public boolean isRequestAllowed() {
        return !ignored && status != STATUS_LOADING && !isAdCached()
                && retryTime <= System.currentTimeMillis();
    }

    public boolean isLoading() {
        return status == STATUS_LOADING;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    public MediationInfo getNetworkInfo() {
        return networkInfo;
    }

    /**
     * 1 banner, 2 interstitial, 4 rewarded.
     */
    public int getType() {
        return type;
    }

    @Nullable
    public MediationController getManager() {
        return manager;
    }

    public void setCpm(double cpm) {
        this.cpm = cpm;
    }

    public void setPriceAccuracy(int priceAccuracy) {
        this.priceAccuracy = priceAccuracy;
    }

    /**
     * The controller's context, else the context service's.
     */
    @NonNull
    public Context getContext() {
        Context context = manager == null ? null : manager.getContext();
        return context == null ? getContextService().getContext() : context;
    }

    @NonNull
    public ContextService getContextService() {
        return CASCore.INSTANCE.getContextService();
    }

    public void log(@NonNull String message) {
        log(message, false);
    }

    /**
     * Printed in debug mode only; verbose messages at the verbose level.
     */
    public void log(@NonNull String message, boolean verbose) {
        if (CASCore.INSTANCE.isDebugMode())
            Logger.log(getIdentifier(), ' ', message, verbose ? Log.VERBOSE : Log.DEBUG, "CAS");
    }

    public void warning(@NonNull String message) {
        Logger.log(getIdentifier(), ' ', message, Log.WARN, "CAS");
    }

    @Override
    public AdType getAdType() {
        return type == 1 ? AdType.Banner : type == 4 ? AdType.Rewarded : AdType.Interstitial;
    }

    @Override
    public String getNetwork() {
        return networkInfo.getNet();
    }

    @Nullable
    @Override
    public String getVersionInfo() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return networkInfo.getIdentifier();
    }

    @Override
    public int getImpressionDepth() {
        return CASCore.INSTANCE.getImpressionDepth();
    }

    @Override
    public double getLifetimeRevenue() {
        return CASCore.INSTANCE.getImpressionRevenue() / 1_000_000.0;
    }

    @Override
    public int getPriceAccuracy() {
        return priceAccuracy;
    }

    @Override
    public double getCpm() {
        return cpm;
    }

    @Nullable
    @Override
    public String getCreativeIdentifier() {
        return null;
    }

    @Override
    public boolean isAdCached() {
        return status == STATUS_LOADED;
    }

    @Override
    public String getStatus() {
        if (ignored) return "Ignored";
        switch (status) {
            case STATUS_LOADING:
                return "Loading";
            case STATUS_LOADED:
                return isAdCached() ? "Loaded" : "Expired";
            case STATUS_FAILED:
                return "Failed";
            default:
                return "Idle";
        }
    }

    @Override
    public String getError() {
        return error;
    }

    /**
     * An ignored unit is skipped by the waterfall until toggled back.
     */
    @Override
    public void toggleIgnoreMode() {
        ignored = !ignored;
    }
}
