// Stand-in for IronSource's initialization listener (an outside SDK not built here).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
