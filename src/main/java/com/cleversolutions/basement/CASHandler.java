package com.cleversolutions.basement;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cleversolutions.internal.services.CASCore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's threads: one worker thread where all {@code @WorkerThread} code runs, the main thread,
 * and a pool for blocking IO.
 */
public final class CASHandler {
    private static Handler worker;
    private static Handler mainHandler;
    private static ExecutorService io;

    private CASHandler() {
    }

    @NonNull
    public static synchronized Handler getHandler() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("CASHandler");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    private static synchronized Handler getMain() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    public static void post(@NonNull Runnable action) {
        getHandler().post(action);
    }

    /**
     * Runs the action on the worker thread after the delay in milliseconds.
     */
    @NonNull
    public static CASJob post(long delay, @NonNull Runnable action) {
        CASJob job = action instanceof CASJob ? (CASJob) action : new DelayedJob(action);
        Handler handler = getHandler();
        job.setThread(handler);
        handler.postDelayed(job, delay);
        return job;
    }

    /**
     * Runs now when called on the worker thread, else posts to it.
     */
    public static void runOnWorker(@NonNull Runnable action) {
        Handler handler = getHandler();
        if (Looper.myLooper() == handler.getLooper()) action.run();
        else handler.post(action);
    }

    public static synchronized void postIO(@NonNull Runnable action) {
        if (io == null) io = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "CASHandler-IO");
            thread.setDaemon(true);
            return thread;
        });
        io.execute(action);
    }

    public static void main(@NonNull Runnable action) {
        getMain().post(action);
    }

    /**
     * Runs the task on the main thread. Off the main thread it waits up to the timeout in
     * milliseconds for the result; a timeout of 0 does not wait and gives null.
     */
    @Nullable
    public static <T> T awaitMain(long timeout, @NonNull Callable<T> task) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) return task.call();
            FutureTask<T> future = new FutureTask<>(task);
            getMain().post(future);
            return timeout > 0 ? future.get(timeout, TimeUnit.MILLISECONDS) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isNetworkConnected() {
        return CASCore.INSTANCE.getNetworkStateManager().isConnected();
    }

    private static final class DelayedJob implements CASJob {
        @Nullable
        private Runnable action;
        @Nullable
        private Handler thread;

        DelayedJob(@NonNull Runnable action) {
            this.action = action;
        }

        @Override
        public void run() {
            Runnable current = action;
            action = null;
            thread = null;
            if (current != null) current.run();
        }

        @Override
        public void cancel() {
            action = null;
            if (thread != null) thread.removeCallbacks(this);
            thread = null;
        }

        @Nullable
        @Override
        public Handler getThread() {
            return thread;
        }

        @Override
        public void setThread(@Nullable Handler thread) {
            this.thread = thread;
        }

        @Override
        public boolean isActive() {
            return action != null;
        }
    }
}
