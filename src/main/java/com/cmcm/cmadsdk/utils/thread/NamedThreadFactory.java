/*
 * Builds thread factories that name each new thread from a fixed prefix and a running number
 * starting at 1, so prefix "io" gives "io # 1", "io # 2" and so on.
 */
package com.cmcm.cmadsdk.utils.thread;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads "prefix # n".
 */
public class NamedThreadFactory {

    public static ThreadFactory newNamedThreadFactory(@NonNull final String prefix) {
        return new ThreadFactory() {
            // Each returned factory has its own counter, and the atomic increment keeps numbers
            // unique when threads are created concurrently.
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, prefix + " # " + counter.getAndIncrement());
            }
        };
    }
}
