// Stand-in for Yandex's SDK initialization callback (an outside SDK not built here).
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
