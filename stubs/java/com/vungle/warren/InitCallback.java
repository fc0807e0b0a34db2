// A stand-in for Vungle's SDK interface InitCallback: the outcome of the SDK initialization.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException error);
}
