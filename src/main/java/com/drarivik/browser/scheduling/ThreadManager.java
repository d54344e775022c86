/*
 * Gives each of five numbered slots its own Handler and posts Runnables to them. Handlers are
 * created on first use. Slot 0 is filled by initMainHandler; otherwise getHandler starts a
 * HandlerThread named from threadNames, at minimum priority for every slot but 0. Only THREAD_DATA
 * tasks are wrapped so LaunchTracker knows when one starts and ends.
 */
package com.drarivik.browser.scheduling;

import android.os.Handler;
import android.os.HandlerThread;

import com.drarivik.browser.launch.LaunchTracker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;

public class ThreadManager {
    /**
     * 主线程
     */
    private static final int THREAD_UI = 0;

    /**
     * 读取数据|文件的线程
     */
    public static final int THREAD_DATA = 2;

    /**
     * 线程数量的定义
     */
    private static final int THREAD_COUNT = 5;

    /**
     * Starts with five null entries, so get and set by index work before any thread exists.
     */
    private static final ArrayList<Handler> handlers = new ArrayList<>(Collections.nCopies(THREAD_COUNT, (Handler) null));

    private static final String[] threadNames = new String[]{
            "thread_ui",
            "thread_db",
            "thread_data",
            "thread_download_ctrl",
            "InitializeThread"
    };

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on the main thread
     * before slot 0 is used. Otherwise getHandler fills that slot with a new HandlerThread.
     */
    public static void initMainHandler() {
        handlers.set(THREAD_UI, new Handler());
    }

    public static void warmUp() {
    }

    public static void post(int which, Runnable runnable) {
        postDelayed(which, runnable, 0);
    }

    public static void postDelayed(int which, Runnable runnable, long delayMillis) {
        // Indexes outside 0 to 4 throw InvalidParameterException before any Handler is looked up.
        if (which < THREAD_UI || which >= THREAD_COUNT) {
            throw new InvalidParameterException();
        }
        Handler handler = getHandler(which);
        if (THREAD_DATA == which) {
            handler.postDelayed(new LaunchAwareRunnable(runnable), delayMillis);
        } else {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * 执行任务前后通知 LaunchTracker，任务中的异常被忽略
     */
    private static class LaunchAwareRunnable implements Runnable {
        protected Runnable task = null;

        public LaunchAwareRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The catch swallows any Exception from the task, so the flag is still cleared
            // afterwards.
            LaunchTracker.setTaskRunning(true);
            try {
                task.run();
            } catch (Exception e) {
            }
            LaunchTracker.setTaskRunning(false);
        }
    }

    public static Handler getHandler(int which) {
        if (which < THREAD_UI || which >= THREAD_COUNT) {
            throw new InvalidParameterException();
        }
        // Checked again under the handlers lock, so concurrent first calls start only one thread
        // per slot.
        if (handlers.get(which) == null) {
            synchronized (handlers) {
                if (handlers.get(which) == null) {
                    HandlerThread thread = new HandlerThread(threadNames[which]);
                    if (which != THREAD_UI) {
                        thread.setPriority(Thread.MIN_PRIORITY);
                    }
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handlers.set(which, handler);
                }
            }
        }
        return handlers.get(which);
    }
}
