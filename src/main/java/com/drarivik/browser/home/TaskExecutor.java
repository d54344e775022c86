/*
 * Runs submitted Runnables one at a time on a single executor thread, in the order of a shared
 * deque. enqueue wraps each task in a NamedTask, puts it at the head or tail of pending, and calls
 * runNext. runNext starts the head task only when nothing is active. When the wrapper finishes, it
 * clears active and calls runNext again, which chains the queue.
 */
package com.drarivik.browser.home;

import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {

    /**
     * Guarded by its own lock as well as SerialExecutor's monitor, because both enqueue and
     * runNext touch it.
     */
    private static ArrayDeque<NamedTask> pending = new ArrayDeque<NamedTask>();
    private final static Executor executor = Executors.newSingleThreadExecutor();
    private static final SerialExecutor scheduler = new SerialExecutor();

    /**
     * Runs the named tasks one at a time on a background thread.
     * @param name
     * @param runnable
     * @param first true to put the task at the head of the queue
     */
    public static void submit(String name, Runnable runnable, boolean first) {
        scheduler.enqueue(name, runnable, first);
    }

    private static class NamedTask implements Runnable {
        private String name = null;

        public NamedTask(String name) {
            this.name = name;
        }

        @Override
        public void run() {
        }

        @Override
        public boolean equals(Object other) {
            // Two NamedTasks are equal when their non-null names match. The deque's offer methods
            // do not consult this, so tasks with the same name each get queued.
            return (other instanceof NamedTask) && name != null && name.equals(((NamedTask) other).name);
        }
    }

    private static class SerialExecutor {
        private Runnable active = null;

        public synchronized void enqueue(String name, final Runnable task, boolean first) {
            // A null task or name is dropped without notice.
            if (task == null || name == null) {
                return;
            }

            final NamedTask runnable = new NamedTask(name) {
                @Override
                public void run() {
                    // Lowers the priority of the shared executor thread before each task runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        task.run();
                    } finally {
                        // Done in finally so that a task which throws still lets the next queued
                        // task start.
                        active = null;
                        runNext();
                    }
                }
            };
            synchronized (pending) {
                // first=true puts the task ahead of the waiting tasks but does not interrupt the
                // one already running.
                if (first) {
                    pending.offerFirst(runnable);
                } else {
                    pending.offerLast(runnable);
                }
            }
            runNext();
        }

        private synchronized void runNext() {
            // active stays non-null from hand-off until the task's finally block clears it, which
            // keeps at most one task running.
            if (active == null) {                  
                synchronized (pending) {
                    active = pending.pollFirst();
                }
                if (active != null) {
                    executor.execute(active);
                }
            }
        }
    }
}
