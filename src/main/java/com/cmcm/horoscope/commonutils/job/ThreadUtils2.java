/*
 * Process-wide thread pool, built on first use through a holder class. Its queue orders jobs by
 * priority, and each worker thread takes an Android scheduling priority from the job it runs.
 * execute wraps plain Runnables in PriorityTask and submit produces PriorityFutureTask, so queued
 * jobs can be compared. Before each job the thread's niceness comes from the job priority;
 * afterwards it returns to 10.
 */
package com.cmcm.horoscope.commonutils.job;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils2 {
    private final String name = "ThreadUtils";
    private final String threadNamePrefix = name + "-";
    /**
     * Core and maximum size are both 32, so the pool never grows past the core; while fewer than
     * 32 threads exist a new thread takes the job directly, and queue ordering only applies once
     * all are busy.
     */
    private final int poolSize = 32;
    private final long keepAliveTime = 500L;
    private final PriorityBlockingQueue<Runnable> workQueue;
    private final ThreadPoolExecutor executor;

    private ThreadUtils2() {
        // Unbounded and ordered by the elements' compareTo, so jobs are never refused for lack of
        // queue space.
        workQueue = new PriorityBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(poolSize, poolSize, 10, TimeUnit.SECONDS, workQueue, new ThreadFactory() {
            int counter = 0;

            @Override
            public Thread newThread(@NonNull Runnable r) {
                // Names threads with a running count, giving ThreadUtils-0, ThreadUtils-1 and so
                // on.
                return new Thread(r, threadNamePrefix + (counter++));
            }
        }) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // Neither task class extends the other, so at most one of these two checks matches
                // a job.
                if (r instanceof PriorityTask) {
                    PriorityTask task = (PriorityTask) r;
                    applyThreadPriority(task.getPriority());
                }
                if (r instanceof PriorityFutureTask) {
                    PriorityFutureTask futureTask = (PriorityFutureTask) r;
                    applyThreadPriority(futureTask.getPriority());
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // Runs on the worker right after the job, so a thread reused for the next job
                // starts from niceness 10.
                restoreThreadPriority();
            }

            @Override
            protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                // submit routes through these so the future keeps the priority of a PriorityTask
                // it wraps; the future then reaches execute already wrapped.
                return new PriorityFutureTask<T>(callable);
            }

            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                return new PriorityFutureTask<T>(runnable, value);
            }

            @Override
            public void execute(Runnable runnable) {
                // Wrapping gives other Runnables priority 2 and a fresh sequence; without it the
                // priority queue could not compare them once queued.
                if (!((runnable instanceof PriorityTask) || (runnable instanceof PriorityFutureTask)))
                    runnable = new PriorityTask(runnable);
                super.execute(runnable);
            }
        };
        // Lets even core threads end after 10 seconds idle, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    // Maps a job priority to the niceness of the running thread; other values get 10.
    private void applyThreadPriority(int priority) {
        // Android niceness runs opposite to job priority: larger job values get lower niceness and
        // so more CPU, with job 8 at 5 and job 1 at 11.
        switch (priority) {
            case 1:
                android.os.Process.setThreadPriority(11);
                break;
            case 4:
                android.os.Process.setThreadPriority(8);
                break;
            case 8:
                android.os.Process.setThreadPriority(5);
                break;
            default:
                android.os.Process.setThreadPriority(10);
                break;
        }
    }

    private void restoreThreadPriority() {
        // Reads the calling worker's own niceness and resets it only when it is not already 10.
        if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != 10) {
            android.os.Process.setThreadPriority(10);
        }
    }

    private static final class ThreadUtilsHolder {
        /**
         * The holder defers construction to the first getInstance call, and class initialization
         * makes it happen once.
         */
        private static final ThreadUtils2 INSTANCE = new ThreadUtils2();
    }

    public static final ThreadUtils2 getInstance() {
        return ThreadUtilsHolder.INSTANCE;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
