/*
 * Contract for an ad adapter: initialize, collect signals for the given ids and keys, load an ad
 * for a placement with either a load or a show callback, then show it by query and placement id.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

@SuppressWarnings("WeakerAccess")
public interface ScarAdapter {

    void initialize(Context context, signals.InitListener initListener);
    void collectSignals(Context context, String[] ids, String[] keys, signals.InitListener initListener);

    void loadAd(Context context, ads.PlacementInfo placementInfo, AdLoadCallback handler);
    void loadAdWithCallback(Context context, ads.PlacementInfo placementInfo, AdShowCallback unityAdLoadedIntermediateHandler);

    void showAd(Activity activity, String queryId, String placementId);
}
