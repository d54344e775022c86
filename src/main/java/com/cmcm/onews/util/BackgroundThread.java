/*
 * Runs posted tasks one at a time, in posting order, on a single handler thread shared by the
 * whole process. Both public methods take the class lock and start the thread on first use, so
 * callers need no setup step.
 */
package com.cmcm.onews.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    private static Handler handler;
    private static BackgroundThread instance;
    
    public BackgroundThread() {
        super("BackgroundThread");
    }
    
    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return handler;
        }
    }
    
    public static void post(Runnable runnable) {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            handler.post(runnable);
        }
    }
    
    /**
     * The caller must already hold the class lock. getLooper blocks until the new thread has
     * prepared its looper, so the handler is bound to that thread's queue.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

}
