package com.cmcm.cmadsdk.utils;

import android.os.Handler;

import com.drarivik.browser.scheduling.ThreadManager;

public class TaskPoster {
    private static Handler handler = null;

    public static void postTask(Runnable runnable) {
        // Delegates to ThreadManager's data thread. TaskDispatcher uses 4.
        ThreadManager.post(ThreadManager.THREAD_DATA, runnable);
    }
}
