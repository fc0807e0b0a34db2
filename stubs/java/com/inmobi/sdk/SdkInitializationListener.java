// Stand-in for InMobi's SDK initialization callback (an outside SDK not built here): it is told
// once the SDK started, with null on success or the reason it failed.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(String error);
}
