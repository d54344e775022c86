/*
 * Hands runnables to ThreadManager: postTask and postBackgroundTask both go through dispatch,
 * which posts with the same thread selector 4, so the two entry points behave the same.
 */
package com.cmcm.cmadsdk.utils;

import android.os.Handler;

import com.drarivik.browser.scheduling.ThreadManager;

public class TaskDispatcher {
    private static final Object lock = new Object();
    private static boolean initialized;
    private static Handler handler = null;

    public TaskDispatcher() {
    }

    public static void postTask(Runnable runnable) {
        dispatch(runnable);
    }

    public static void postBackgroundTask(Runnable runnable) {
        dispatch(runnable);
    }

    private static void dispatch(Runnable runnable) {
        ThreadManager.post(4, runnable);
    }

    static {
        initialized = false;
    }
}
