package com.cleversolutions.internal.mediation;

import androidx.annotation.NonNull;

import com.cleversolutions.ads.mediation.MediationAgent;

/**
 * Gets an agent's load results on the worker thread in place of its controller.
 */
public interface MediationLoadListener {
    void onLoaded(@NonNull MediationAgent agent);

    void onFailedToLoad(@NonNull MediationAgent agent);
}
