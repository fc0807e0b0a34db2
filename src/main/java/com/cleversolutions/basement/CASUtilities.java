/*
 * Answers two process-level questions for the SDK. isMainProcess compares this process's name with
 * the app's main process name, and assumes the main process whenever that can't be determined.
 * findClass checks whether a class is present at runtime and returns null instead of throwing.
 */
package com.cleversolutions.basement;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public final class CASUtilities {
    private CASUtilities() {
    }

    /**
     * True unless the running process is known and named otherwise than the app's main process.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager == null ? null : manager.getRunningAppProcesses();
        // With no ActivityManager or no process list, the check can't decide, so it assumes the
        // main process.
        if (processes == null) return true;
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the entry whose pid matches this process is judged; a null process name also
            // counts as the main process.
            if (info.pid == pid)
                return info.processName == null
                        || info.processName.equals(context.getApplicationInfo().processName);
        }
        // If this pid is missing from the list, the result still defaults to true.
        return true;
    }

    @Nullable
    public static Class<?> findClass(@NonNull String name) {
        // Catching Throwable turns both a missing class and an error while loading or initializing
        // it into null.
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }
}
