package com.cleversolutions.basement;

import android.os.Handler;

import androidx.annotation.Nullable;

/**
 * A delayed action posted by {@link CASHandler#post(long, Runnable)} that can be cancelled.
 */
public interface CASJob extends Runnable {
    void cancel();

    /**
     * The handler the job waits on; null once it ran or was cancelled.
     */
    @Nullable
    Handler getThread();

    void setThread(@Nullable Handler thread);

    boolean isActive();
}
