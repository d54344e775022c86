/*
 * Provides lazily created bookmark and history models and a shared serial executor that runs
 * database work one task at a time. SerialExecutor.execute queues a wrapped Runnable and, when
 * nothing is active, calls scheduleNext. scheduleNext hands the next item to a single-thread,
 * low-priority pool. Each wrapped task calls scheduleNext again when it finishes, so tasks chain
 * in submission order. Held AsyncTasks in pendingTasks are started before any queued Runnable.
 */
package com.drarivik.browser.model.impl.manager;

import android.os.AsyncTask;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.IManager;
import com.drarivik.browser.model.impl.ContentBookmarkModel;
import com.drarivik.browser.model.impl.HistoryModel;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 书签/历史记录
 */
public class DatabaseManager implements IManager {
    public DatabaseManager() {
    }

    public int getVersion() {
        return 0;
    }

    public int getMinVersion() {
        return 0;
    }

    /**
     * Names threads "DatabaseTask #1", "DatabaseTask #2" and so on, counting from 1, and gives
     * them minimum priority.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DatabaseTask #" + threadCount.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    /**
     * Holds at most 10 tasks; with one thread, ThreadPoolExecutor's default policy rejects a
     * submission when the thread is busy and 10 tasks are already queued.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
    private static final Executor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue, threadFactory);
    public static final SerialExecutor serialExecutor = new SerialExecutor();

    public static class SerialExecutor implements Executor {
        /**
         * Wrapped tasks waiting to run; active is the one last handed to the pool and becomes null
         * once the queue drains, which tells execute to start the chain itself.
         */
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        final ArrayDeque<TaskHolder> pendingTasks = new ArrayDeque<TaskHolder>(100);

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        // Only Exception is caught, but the finally block still runs scheduleNext
                        // when r throws an Error, so one failing task does not stall the queue.
                        r.run();
                    } catch (Exception ex) {
                        // 数据库意外异常
                        ex.printStackTrace();
                    } finally {
                        // 无论发生什么情况也需要继续执行后续操作
                        scheduleNext();
                    }
                }
            });
            BrowserLog.debug("DatabaseManager", "offer, DB Thread tasks size:" + tasks.size());

            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // 延后的AsyncTask优先执行
            TaskHolder held = pendingTasks.poll();
            if (held != null) {
                BrowserLog.debug("DatabaseManager", "execute advanced task");
                held.task.executeOnExecutor(executor, held.params);
                return;
            }
            if ((active = tasks.poll()) != null) {
                BrowserLog.debug("DatabaseManager", "schedule, DB Thread tasks size:" + tasks.size());
                executor.execute(active);
            }
        }
    }

    private static class TaskHolder {
        AsyncTask<Boolean, Integer, String> task;
        Boolean[] params;
    }

    private IHistory history;
    private IBookmark bookmarks;



    /**
     * Created on first call with the application context and reused afterwards.
     */
    public IBookmark getBookmarks() {
        if (bookmarks == null) {
            bookmarks = new ContentBookmarkModel(BrowserEngine.getAppContext());
        }
        return bookmarks;
    }

    public IHistory getHistory() {
        if (history == null) {
            history = new HistoryModel(BrowserEngine.getAppContext());
        }
        return history;
    }


}
