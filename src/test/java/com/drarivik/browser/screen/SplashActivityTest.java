package com.drarivik.browser.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.utils.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theLauncherOpensTheSplashWhichOpensTheBrowserAndAsksForTheHoroscope() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // stale data: the start is to ask for the horoscope again
        CommonPrefs.getInstance(app).setHoroscopeLoadingTime(1);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        assertEquals(SplashActivity.class.getName(), launcher.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();

        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.drarivik.browser.action.MAIN", next.getAction());
        assertTrue(next.getBooleanExtra("first_launch", false));
        assertTrue(CommonPrefs.getInstance(app).isNewUserAfterMenuChange());
        assertTrue(KApplication.debugFlag);
        assertTrue(splash.isFinishing());
        // Answered or not (no horoscope server here), the fetch leaves its mark on the stale time.
        for (int i = 0; i < 100 && CommonPrefs.getInstance(app).getHoroscopeLoadingTime() == 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals(1, CommonPrefs.getInstance(app).getHoroscopeLoadingTime());
    }

    @Test
    public void backOnTheSplashLeavesWithoutOpeningTheBrowser() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
