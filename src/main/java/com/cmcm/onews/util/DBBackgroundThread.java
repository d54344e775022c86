/*
 * Gives database work its own single handler thread, kept apart from the other worker threads. The
 * thread is created and started on the first post, under the class lock.
 */
package com.cmcm.onews.util;

import android.os.Handler;
import android.os.HandlerThread;

public class DBBackgroundThread extends HandlerThread {
    private static Handler handler;
    private static DBBackgroundThread instance;
    
    public DBBackgroundThread() {
        super("DBBackgroundThread");
    }
    /**
     * The caller must hold the class lock. Without it, two first posts could each create and start
     * a thread.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new DBBackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }
    
    public static void post(Runnable runnable) {
        synchronized (DBBackgroundThread.class) {
            ensureStarted();
            handler.post(runnable);
        }
    }

}
