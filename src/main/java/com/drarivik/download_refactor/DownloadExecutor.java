package com.drarivik.download_refactor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The threads that run downloads, at most three at once. After shutdown the next getInstance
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

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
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
