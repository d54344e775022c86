package com.drarivik.download_refactor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadExecutorTest {

    @Test
    public void everyDownloadMayPrepareItsOwnLooperEvenWhenMoreRunThanThePoolHasThreads() throws Exception {
        final AtomicInteger prepared = new AtomicInteger();
        Runnable download = new Runnable() {
            @Override
            public void run() {
                // As DownloadTask2 does: a thread that already had a looper would throw here.
                Looper.prepare();
                prepared.incrementAndGet();
                Looper.myLooper().quit();
            }
        };
        Future<?>[] futures = new Future<?>[5];
        for (int i = 0; i < futures.length; i++) {
            futures[i] = DownloadExecutor.getInstance().submit(download);
        }
        for (Future<?> f : futures) {
            f.get(5, TimeUnit.SECONDS);
        }
        assertEquals(5, prepared.get());
    }
}
