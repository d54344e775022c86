package com.news.base.thread;

/**
 * Posts work to the main thread, now or after a delay.
 */
public class MainThreadExecutor {

    public static void post(Runnable runnable) {
        MainThreadHelper.postToMainThread(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MainThreadHelper.handler().postDelayed(runnable, delayMillis);
    }
}
