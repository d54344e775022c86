package com.drarivik.app_lock.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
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

    /**
     * Resumes the browser as on Android 7, the versions on which its resume starts KBrowserService
     * (for the lock, whose screen-off receiver it holds); returns that start, or null.
     */
    private static Intent resumeBelowAndroid8(ActivityController<BrowserActivity> browser) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            browser.pause().resume();
            ShadowLooper.idleMainLooper();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @After
    public void forgetTheService() {
        // The service keeps itself in a static field, which would outlive this test.
        ReflectionHelpers.setStaticField(KBrowserService.class, "instance", null);
    }

    @Test
    public void aPatternSetInSettingsLocksTheBrowserAfterScreenOffAndOnlyThatPatternOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        assertNull(resumeBelowAndroid8(browser));
        ToolkitActivity.launchForResult(browser.get(), 3, R.layout.x);
        Activity settings = Robolectric.buildActivity(ToolkitActivity.class,
                shadowOf(browser.get()).getNextStartedActivityForResult().intent).setup().get();
        TextView lockChoice = (TextView) settings.findViewById(R.id.xj).findViewById(R.id.rx);
        assertEquals("Lock the browser", lockChoice.getText().toString());
        settings.findViewById(R.id.x8).performClick();

        // The title bar's back arrow, drawn in its title, leaves the set-pattern screen.
        Intent setPattern = shadowOf(settings).getNextStartedActivity();
        Activity left = Robolectric.buildActivity(SetAppLockActivity.class, setPattern).setup().get();
        TextView back = (TextView) left.findViewById(R.id.zq).findViewById(R.id.rx);
        assertNotNull(back.getCompoundDrawables()[0]);
        back.performClick();
        assertTrue(left.isFinishing());

        Activity patternScreen = Robolectric.buildActivity(SetAppLockActivity.class, setPattern).setup().get();
        LockPatternView patternView = (LockPatternView) patternScreen.findViewById(R.id.qr);
        TextView error = (TextView) patternScreen.findViewById(R.id.ck);
        draw(patternView, 0, 1, 2);
        assertEquals("Connect at least 4 dots, try again", error.getText().toString());
        draw(patternView, 0, 1, 2, 5);
        draw(patternView, 0, 1, 2, 5, 8);
        assertEquals("Patterns don't match, try again", error.getText().toString());
        draw(patternView, 0, 1, 2, 5);
        Robolectric.buildActivity(SetAppLockQuestionActivity.class, shadowOf(patternScreen).getNextStartedActivity())
                .setup().get().findViewById(R.id.x4).performClick();
        assertTrue(LockPatternSettings.getInstance().hasPassword());

        Intent start = resumeBelowAndroid8(browser);
        assertEquals(KBrowserService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(KBrowserService.class, start).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        browser.pause().resume();
        ShadowLooper.idleMainLooper();
        AppLockDialog dialog = (AppLockDialog) browser.get().getFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        LockPatternView lockView = (LockPatternView) dialog.getView().findViewById(R.id.qp);

        draw(lockView, 0, 1, 2, 5, 8);
        assertEquals(app.getString(R.string.b9), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        draw(lockView, 0, 1, 2, 5);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        assertNull(browser.get().getFragmentManager().findFragmentByTag(""));
    }
}
