/*
 * Runs report tasks in order on one lazily started handler thread. Immediate and delayed posts go
 * to the same queue, so a delayed task runs after earlier immediate tasks once its delay has
 * passed.
 */
package com.cmcm.onews.util;

import android.os.Handler;
import android.os.HandlerThread;

public class ReportThread extends HandlerThread {
    private static ReportThread instance;
    private static Handler handler;
    
    public ReportThread() {
        super("ReportThread");
    }
    /**
     * The caller must hold the class lock, which both post methods take before calling this.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new ReportThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }
    
    public static void post(Runnable runnable) {
        synchronized (ReportThread.class) {
            ensureStarted();
            handler.post(runnable);
        }
    }

    

    /**
     * The delay is in milliseconds and is measured from this call. The task runs on the report
     * thread, not on the caller's thread.
     */
    public static void postDelayed(Runnable runnable, long delay) {
        synchronized (ReportThread.class) {
            ensureStarted();
            handler.postDelayed(runnable, delay);
        }
    }
    
    
}
