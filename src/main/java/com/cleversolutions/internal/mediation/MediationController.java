package com.cleversolutions.internal.mediation;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.bidding.BiddingUnit;
import com.cleversolutions.ads.mediation.Logger;
import com.cleversolutions.ads.mediation.MediationAdapter;
import com.cleversolutions.ads.mediation.MediationAgent;
import com.cleversolutions.ads.mediation.MediationInfo;
import com.cleversolutions.ads.mediation.MediationInternalEvents;
import com.cleversolutions.ads.mediation.MediationUnit;
import com.cleversolutions.basement.CASEvent;
import com.cleversolutions.basement.CASHandler;
import com.cleversolutions.basement.CASJob;
import com.cleversolutions.internal.AdRequestData;
import com.cleversolutions.internal.impl.ManagerImpl;
import com.cleversolutions.internal.services.AdapterRegistry;
import com.cleversolutions.internal.services.CASCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The waterfall of one ad format. Its units are made from the settings' networks through the
 * adapters in the build, the bidding units first, each waterfall agent with the format's floor as
 * its eCPM. One unit is requested at a time, down the list, until one is loaded; the loaded unit
 * with the highest eCPM is shown. Runs on the worker thread.
 */
@WorkerThread
public class MediationController {
    private final AdType adType;
    private final AdRequestData settings;
    @Nullable
    private final AdSize adSize;
    private final UnitPool autoAgents;
    private final UnitPool manualAgents;
    private final LastPageData lastPageData = new LastPageData();
    @Nullable
    private ManagerImpl manager;
    @Nullable
    private WeakReference<Context> context;
    @Nullable
    private MediationInternalEvents.Handler handler;
    @Nullable
    private MediationUnit loadingUnit;
    @Nullable
    private MediationTimeoutJob loadingJob;
    @Nullable
    private CASJob refreshJob;
    private boolean loadRequested;

    public MediationController(@NonNull AdType type, @NonNull AdRequestData data,
                               @NonNull float[] floors, @Nullable AdSize size) {
        adType = type;
        settings = data;
        adSize = size;
        int flag = type.toFlag();
        manualAgents = new UnitPool(data.getBiddingNetworks());
        for (MediationInfo info : data.getBiddingNetworks()) {
            MediationAdapter adapter = AdapterRegistry.INSTANCE.getAdapters().get(info.getNet());
            try {
                BiddingUnit unit = adapter == null ? null : adapter.initBidding(flag, info);
                if (unit == null) continue;
                unit.initUnit(this, flag, info, 0.0, size);
                manualAgents.units.add(unit);
            } catch (Throwable e) {
                Log.e("CAS", getDisplayName() + " Create bidding " + info.getNet() + " failed", e);
            }
        }
        autoAgents = new UnitPool(data.getNetworks());
        MediationInfo[] networks = data.getNetworks();
        for (int i = 0; i < networks.length; i++) {
            MediationInfo info = networks[i];
            if ("LastPage".equals(info.getNet())) {
                lastPageData.pageIds.add(info.getIdentifier());
                continue;
            }
            String mediation = info.getString("mediation");
            if (!mediation.isEmpty() && connectMediation(mediation, info)) continue;
            MediationUnit unit = createWaterfallUnit(info, i < floors.length ? floors[i] : 0f);
            if (unit != null) autoAgents.units.add(unit);
        }
    }

    private boolean connectMediation(@NonNull String mediation, @NonNull MediationInfo info) {
        for (MediationUnit unit : manualAgents.units) {
            if (((BiddingUnit) unit).tryConnectingMediation(mediation, info)) return true;
        }
        return false;
    }

    @Nullable
    private MediationUnit createWaterfallUnit(@NonNull MediationInfo info, double cpm) {
        MediationAdapter adapter = AdapterRegistry.INSTANCE.getAdapters().get(info.getNet());
        if (adapter == null) {
            Log.w("CAS", getDisplayName() + " Adapter not found in build: " + info.getNet());
            return null;
        }
        try {
            MediationAgent agent = adapter.initAgent(adType.toFlag(), info);
            if (agent != null) agent.initUnit(this, adType.toFlag(), info, cpm, adSize);
            return agent;
        } catch (Throwable e) {
            Log.e("CAS", getDisplayName() + " Create agent " + info.getNet() + " failed", e);
            return null;
        }
    }

    /**
     * A controller with the same format, manager and Activity for new settings; this one is
     * released. It starts loading unless loading is manual and no load was asked for.
     */
    @NonNull
    public MediationController copy(@NonNull AdRequestData data, @NonNull float[] floors) {
        MediationController next = new MediationController(adType, data, floors, adSize);
        next.attach(manager);
        next.context = context;
        next.handler = handler;
        next.loadRequested = loadRequested;
        release();
        if (next.isLoadWanted()) next.startRefresh();
        return next;
    }

    public void attach(@Nullable ManagerImpl manager) {
        this.manager = manager;
    }

    /**
     * Stops loading and disposes every unit.
     */
    public void release() {
        stopRefresh();
        if (loadingJob != null) loadingJob.cancel();
        loadingJob = null;
        loadingUnit = null;
        for (MediationUnit unit : allUnits()) {
            if (unit instanceof MediationAgent) ((MediationAgent) unit).safeDisposeAd();
            else ((BiddingUnit) unit).forgetAgent(true);
        }
    }

    private List<MediationUnit> allUnits() {
        ArrayList<MediationUnit> units = new ArrayList<>(manualAgents.units);
        units.addAll(autoAgents.units);
        return units;
    }

    public boolean isReady() {
        for (MediationUnit unit : allUnits()) {
            if (unit.isAdCached()) return true;
        }
        return false;
    }

    /**
     * The app asked for an ad: a manual load goes on until one is loaded.
     */
    public void prepareLoad() {
        loadRequested = true;
        if (isReady()) notifyLoaded();
    }

    /**
     * Requests the next unit down the list, unless one is being requested or loaded. When no unit
     * is left to request, the format failed to load.
     */
    public void loadNext() {
        ManagerImpl manager = this.manager;
        if (manager == null || !manager.getInitialized() || !manager.isEnabled(adType)) return;
        if (loadingUnit != null || isReady()) return;
        for (MediationUnit unit : allUnits()) {
            if (!unit.isRequestAllowed()) continue;
            MediationAdapter adapter = AdapterRegistry.INSTANCE.getAdapters().get(unit.getNetwork());
            if (adapter != null && !adapter.isInitialized()) {
                loadingUnit = unit;
                adapter.initialize(wrapper -> {
                    if (loadingUnit == unit) loadingUnit = null;
                    if (!wrapper.isInitialized())
                        unit.setErrorDelay("Adapter not initialized: " + wrapper.getInitError(), -1L);
                    loadNext();
                });
                return;
            }
            MediationTimeoutJob job = new MediationTimeoutJob();
            loadingUnit = unit;
            loadingJob = job;
            unit.log("Begin request", true);
            job.scheduleTimeout(unit);
            return;
        }
        int units = autoAgents.units.size() + manualAgents.units.size();
        onAdFailed(units == 0 ? 6 : CASHandler.isNetworkConnected() ? 3 : 2);
    }

    /**
     * Forgets a request whose timeout job already ended, so that the next one can start.
     */
    public void trimQueue() {
        if (loadingUnit != null && loadingJob != null && !loadingJob.isActive()) {
            loadingUnit = null;
            loadingJob = null;
        }
    }

    public void onUnitLoaded(@NonNull MediationUnit unit) {
        finishRequest(unit);
        if (!allUnits().contains(unit)) return;
        settings.setNoFill(false);
        loadRequested = false;
        unit.log("Loaded");
        notifyLoaded();
        tryShowBanner();
    }

    public void onUnitFailed(@NonNull MediationUnit unit) {
        finishRequest(unit);
        if (!allUnits().contains(unit)) return;
        unit.warning("Load failed: " + unit.getError());
        loadNext();
    }

    private void finishRequest(@NonNull MediationUnit unit) {
        if (loadingUnit != unit) return;
        loadingUnit = null;
        if (loadingJob != null) loadingJob.cancel();
        loadingJob = null;
    }

    private void notifyLoaded() {
        toLoadCallbacks(callback -> callback.onAdLoaded(adType));
    }

    /**
     * Hands a load event to the manager's load callbacks on the main thread.
     */
    private void toLoadCallbacks(@NonNull LoadEvent event) {
        ManagerImpl manager = this.manager;
        if (manager == null) return;
        CASEvent.Node<AdLoadCallback> root = manager.getOnAdLoadEvent().getRoot();
        if (root != null) CASHandler.main(() -> {
            for (CASEvent.Node<AdLoadCallback> node = root; node != null; node = node.getNext())
                event.deliver(node.getValue());
        });
    }

    private interface LoadEvent {
        void deliver(@NonNull AdLoadCallback callback);
    }

    /**
     * No unit could be loaded: the listeners get the error.
     */
    public void onAdFailed(@AdError.Def int error) {
        settings.setNoFill(error == 3);
        String message = new AdError(error).getMessage();
        Logger.log(getDisplayName(), ' ', "Load failed: " + message, Log.DEBUG, "CAS");
        CASCore.INSTANCE.getAnalyticsLogger().logLoadError(message);
        toLoadCallbacks(callback -> callback.onAdFailedToLoad(adType, message));
    }

    /**
     * The loaded agent with the highest eCPM, or null. A detached agent leaves the pool at once;
     * otherwise it stays until {@link #removeAgent(MediationAgent)}.
     */
    @Nullable
    public MediationAgent createAgent(boolean detach) {
        MediationUnit best = null;
        for (MediationUnit unit : allUnits()) {
            if (unit.isAdCached() && (best == null || unit.getCpm() > best.getCpm())) best = unit;
        }
        if (best == null) return null;
        MediationAgent agent = best instanceof BiddingUnit ? ((BiddingUnit) best).getAgent() : (MediationAgent) best;
        if (agent != null && detach) removeAgent(agent);
        return agent;
    }

    /**
     * The agent leaves the pool: a waterfall agent is replaced by a new one of its network, a
     * bidding unit bids again.
     */
    public void removeAgent(@NonNull MediationAgent agent) {
        for (MediationUnit unit : manualAgents.units) {
            if (((BiddingUnit) unit).getAgent() == agent) ((BiddingUnit) unit).forgetAgent(false);
        }
        int index = autoAgents.units.indexOf(agent);
        if (index < 0) return;
        MediationUnit next = createWaterfallUnit(agent.getNetworkInfo(), agent.getCpm());
        if (next == null) autoAgents.units.remove(index);
        else autoAgents.units.set(index, next);
    }

    /**
     * Loads the next ad soon, once.
     */
    public void startRefresh() {
        if (refreshJob != null && refreshJob.isActive()) return;
        refreshJob = CASHandler.post(0L, () -> {
            refreshJob = null;
            loadNext();
        });
    }

    public void stopRefresh() {
        if (refreshJob != null) refreshJob.cancel();
        refreshJob = null;
    }

    /**
     * Goes on with a load the app asked for.
     */
    public void resumeRefresh() {
        if (loadRequested) startRefresh();
    }

    /**
     * The format was enabled again.
     */
    public void onEnabled() {
        reloadPending();
    }

    /**
     * Loads again if loading is automatic or the app asked for an ad.
     */
    public void reloadPending() {
        if (isLoadWanted()) loadNext();
    }

    /**
     * Loading is automatic (not mode 5, manual) or the app asked for an ad.
     */
    private boolean isLoadWanted() {
        return loadRequested || CAS.getSettings().getLoadingMode() != 5;
    }

    /**
     * Called when a unit loaded; banners hand it to a waiting view.
     */
    public void tryShowBanner() {
    }

    @NonNull
    public AdType getAdType() {
        return adType;
    }

    @Nullable
    public AdSize getAdSize() {
        return adSize;
    }

    @NonNull
    public String getDisplayName() {
        return adType.name();
    }

    @NonNull
    public AdRequestData getSettings() {
        return settings;
    }

    @Nullable
    public ManagerImpl getManager() {
        return manager;
    }

    @Nullable
    public Context getContext() {
        return context == null ? null : context.get();
    }

    public void setContext(@Nullable Context context) {
        this.context = context == null ? null : new WeakReference<>(context);
    }

    public void setHandler(@Nullable MediationInternalEvents.Handler handler) {
        this.handler = handler;
    }

    /**
     * The waterfall units.
     */
    @NonNull
    public UnitPool getAutoAgents() {
        return autoAgents;
    }

    /**
     * The bidding units.
     */
    @NonNull
    public UnitPool getManualAgents() {
        return manualAgents;
    }

    @NonNull
    public LastPageData getLastPageData() {
        return lastPageData;
    }

    /**
     * The units made from a list of the settings' networks.
     */
    public static final class UnitPool {
        private final MediationInfo[] networks;
        private final ArrayList<MediationUnit> units = new ArrayList<>();

        UnitPool(@NonNull MediationInfo[] networks) {
            this.networks = networks;
        }

        @NonNull
        public MediationInfo[] getNetworks() {
            return networks;
        }

        @NonNull
        public List<MediationUnit> getUnits() {
            return units;
        }

        /**
         * True when no unit holds a bid or waits for one.
         */
        public boolean isBiddingEmpty() {
            for (MediationUnit unit : units) {
                if (unit.isAdCached() || unit.isLoading()) return false;
            }
            return true;
        }
    }

    /**
     * The last-page entries of the format's waterfall: they let the app's last-page ad fill it.
     */
    public static final class LastPageData {
        private final ArrayList<String> pageIds = new ArrayList<>();

        @NonNull
        public List<String> getPageIds() {
            return pageIds;
        }
    }
}
