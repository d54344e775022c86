package com.drarivik.browser.core.glue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.browser.env.AppEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabRestoreHelperTest {

    @Before
    public void setUp() {
        AppEnvironment.init(RuntimeEnvironment.getApplication());
        AppEnvironment.setStopFlag(0);
        AppEnvironment.setExitCount(0);
        AppEnvironment.setLastLoadClosedTime(0L);
    }

    /** The saved index outlives the test's app: a later start would restore a session never saved. */
    @After
    public void tearDown() {
        AppEnvironment.setSavedHistoryIndex(0);
    }

    @Test
    public void savedSessionIsRestoredAfterAPlainExit() {
        AppEnvironment.setSavedHistoryIndex(0);
        assertFalse(TabRestoreHelper.shouldRestoreSession(false));
        AppEnvironment.setSavedHistoryIndex(3);
        assertTrue(TabRestoreHelper.shouldRestoreSession(false));
    }

    @Test
    public void repeatedQuickExitsStopTheRestoreAndResetTheCount() {
        long now = System.currentTimeMillis();
        AppEnvironment.setExitCount(3);
        assertTrue(TabRestoreHelper.allowRestoreAttempt(now - 5 * 60 * 1000));
        assertFalse(TabRestoreHelper.allowRestoreAttempt(now - 30 * 1000));
        assertEquals(0, AppEnvironment.getExitCount());

        AppEnvironment.setExitCount(4);
        assertFalse(TabRestoreHelper.allowRestoreAttempt(now - 5 * 60 * 1000));
        assertEquals(0, AppEnvironment.getExitCount());
    }
}
