package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /** Posts the runnable to the main looper, also when called from the main thread. */
    public static void InvokeOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
