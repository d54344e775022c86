package com.drarivik.browser.data_manage.manager;

import com.drarivik.browser.utils.TaskUtils;

/**
 * Hands tasks to TaskUtils instead of the handler-2 looper.
 */
public class DataRunner {
    public static void runTask(Runnable runnable) {
        TaskUtils.execute(runnable);
    }
}
