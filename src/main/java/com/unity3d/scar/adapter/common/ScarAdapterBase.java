/*
 * Shared base for ScarAdapter implementations: initialization and signal collection go to
 * signalsHelper, and showing looks up a loaded ad by placement id. Loading stays abstract, since
 * loadAd and loadAdWithCallback are not implemented here.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract public class ScarAdapterBase implements ScarAdapter {
    /**
     * Never assigned here; a subclass must set it before initialize or collectSignals is called.
     */
    protected signals.SignalsHelper signalsHelper;
    /**
     * Keyed by placement id; a ConcurrentHashMap rejects a null key, so showAd with a null
     * placement id throws.
     */
    protected Map<String, ads.ScarAd> adsByPlacement = new ConcurrentHashMap<>();
    protected ads.ScarAd currentAd;
    protected ErrorHandler<AdError> errorHandler;

    public ScarAdapterBase(ErrorHandler<AdError> errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void initialize(Context context, signals.InitListener initListener){
        signalsHelper.initialize(context, initListener);
    }

    @Override
    public void collectSignals(Context context, String[] ids, String[] keys, signals.InitListener initListener){
        signalsHelper.collectSignals(context, ids, keys, initListener);
    }

    @Override
    public void showAd(final Activity activity, String queryId, String placementId) {
        ads.ScarAd scarAd = adsByPlacement.get(placementId);
        if(scarAd == null){
            // A missing ad is reported through errorHandler rather than thrown, and currentAd
            // keeps its previous value.
            errorHandler.handleError(ScarAdError.noAdError(placementId, queryId, "Could not find ad for placement '" + placementId + "'."));
            return;
        }

        // Recorded before the show runs, because the show itself is handed off to
        // ThreadUtils.InvokeOnMainThread.
        currentAd = scarAd;
        ThreadUtils.InvokeOnMainThread(
            new Runnable() {
                @Override
                public void run() {
                    scarAd.show(activity);
                }
            }
        );
    }
}
