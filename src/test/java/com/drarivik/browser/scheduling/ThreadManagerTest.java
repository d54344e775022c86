package com.drarivik.browser.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.drarivik.browser.launch.LaunchTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.InvalidParameterException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadManagerTest {

    @Test
    public void dataTaskRunsOnItsThreadAndCountsAsRunning() throws Exception {
        final String[] seen = new String[1];
        final boolean[] running = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                seen[0] = Thread.currentThread().getName();
                running[0] = LaunchTracker.isTaskRunning();
                done.countDown();
                throw new IllegalStateException("a failing task leaves the thread alive");
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("thread_data", seen[0]);
        assertTrue(running[0]);

        // once the failed task has ended it no longer counts as running
        ThreadManager.getHandler(ThreadManager.THREAD_DATA).post(new Runnable() {
            @Override
            public void run() {
                running[0] = LaunchTracker.isTaskRunning();
            }
        });
        final CountDownLatch last = new CountDownLatch(1);
        ThreadManager.getHandler(ThreadManager.THREAD_DATA).post(new Runnable() {
            @Override
            public void run() {
                last.countDown();
            }
        });
        assertTrue(last.await(5, TimeUnit.SECONDS));
        assertFalse(running[0]);
    }

    @Test
    public void unknownThreadIsRefused() {
        try {
            ThreadManager.post(5, new Runnable() {
                @Override
                public void run() {
                }
            });
            fail();
        } catch (InvalidParameterException expected) {
        }
    }
}
