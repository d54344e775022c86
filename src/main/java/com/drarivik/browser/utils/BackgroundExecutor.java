/*
 * Offers two separate background facilities: a HandlerThread, started at class load, whose Looper
 * callers can build Handlers on, and a cached thread pool for one-off Runnables. Commands passed
 * to execute never run on the looper thread.
 */
package com.drarivik.browser.utils;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程工具
 *
 */
public class BackgroundExecutor {

    private static HandlerThread backgroundThread = new HandlerThread("BackgroundHandler", 1);
    private static ExecutorService executor;

    static {
        backgroundThread.start();
        executor = Executors.newCachedThreadPool();
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static Looper getLooper() {
        return backgroundThread.getLooper();
    }

}
