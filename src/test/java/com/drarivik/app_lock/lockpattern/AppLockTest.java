package com.drarivik.app_lock.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.screen.CloudCfgActivity;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** Draws through the cells of a 300 px square pattern view, each given as row * 3 + column. */
    private static void draw(LockPatternView view, int... cells) {
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = 50 + 100 * (cells[i] % 3);
            float y = 50 + 100 * (cells[i] / 3);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) {
                view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void aSetPatternLocksTheAppAfterScreenOffAndOnlyThatPatternUnlocksIt() {
        // The pattern screens hand the confirmed pattern on to the question screen, which saves it.
        LockPatternSettings.getInstance().setCells(Arrays.asList(LockPatternView.Cell.obtain(0, 0),
                LockPatternView.Cell.obtain(0, 1), LockPatternView.Cell.obtain(0, 2),
                LockPatternView.Cell.obtain(1, 2)));
        Robolectric.buildActivity(SetAppLockQuestionActivity.class).setup().get().onComplete(1);
        assertTrue(LockPatternSettings.getInstance().hasPassword());

        BrowserPrefs prefs = BrowserPrefs.getInstance(KApplication.getInstance());
        prefs.setScreenOff(true, true);
        Activity activity = Robolectric.buildActivity(CloudCfgActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AppLockDialog dialog = (AppLockDialog) activity.getFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        assertTrue(prefs.isLocked(true));
        LockPatternView patternView = (LockPatternView) dialog.getView().findViewById(R.id.qp);

        draw(patternView, 0, 1, 2, 5, 8);
        assertEquals(activity.getString(R.string.b9), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        draw(patternView, 0, 1, 2, 5);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        assertFalse(prefs.isLocked(true));
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
    }
}
