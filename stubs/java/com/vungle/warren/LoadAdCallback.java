// A stand-in for Vungle's SDK interface LoadAdCallback: the outcome of a load request.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException error);
}
