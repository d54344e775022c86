package com.drarivik.browser.data_manage.manager;

import com.drarivik.browser.utils.BackgroundExecutor;

/**
 * Hands tasks to the background executor instead of the handler-2 looper.
 */
public class DataRunner {
    public static void runTask(Runnable runnable) {
        BackgroundExecutor.execute(runnable);
    }
}
