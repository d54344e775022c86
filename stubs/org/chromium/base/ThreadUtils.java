// Stand-in for Chromium's org.chromium.base.ThreadUtils (served by no registry): runs and posts work on the main looper.
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.FutureTask;

public class ThreadUtils {
    private static Handler sUiHandler;

    private ThreadUtils() {
    }

    private static synchronized Handler getUiThreadHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    public static Looper getUiThreadLooper() {
        return Looper.getMainLooper();
    }

    public static boolean runningOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertOnUiThread() {
        if (!runningOnUiThread()) {
            throw new IllegalStateException("Must be called on the UI thread");
        }
    }

    /** Runs the task now when called on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (runningOnUiThread()) {
            r.run();
        } else {
            getUiThreadHandler().post(r);
        }
    }

    /** Runs the task on the UI thread and waits until it has finished. */
    public static void runOnUiThreadBlocking(Runnable r) {
        if (runningOnUiThread()) {
            r.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<Void>(r, null);
        getUiThreadHandler().post(task);
        try {
            task.get();
        } catch (Exception e) {
            throw new RuntimeException("Exception occurred while waiting for runnable", e);
        }
    }

    public static void postOnUiThread(Runnable r) {
        getUiThreadHandler().post(r);
    }

    public static void postOnUiThreadDelayed(Runnable r, long delayMillis) {
        getUiThreadHandler().postDelayed(r, delayMillis);
    }

    /** Drops every task that was posted here and has not run yet. */
    public static void removeCallbacksAndMessages() {
        getUiThreadHandler().removeCallbacksAndMessages(null);
    }
}
