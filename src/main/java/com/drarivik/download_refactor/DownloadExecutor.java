package com.drarivik.download_refactor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs downloads, at most three at once. Each download gets a thread of its own, because it
 * prepares a Looper on it and a thread can hold only one. After shutdown the next getInstance
 * starts a fresh pool.
 */
public class DownloadExecutor {

    private static DownloadExecutor instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized DownloadExecutor getInstance() {
        if (instance == null) {
            instance = new DownloadExecutor();
        }
        return instance;
    }

    /** The future is done when the download thread has ended. */
    public Future<?> submit(final Runnable task) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(task, "download");
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    thread.interrupt();
                }
            }
        });
    }

    public void shutdown() {
        synchronized (DownloadExecutor.class) {
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdownNow();
    }
}
