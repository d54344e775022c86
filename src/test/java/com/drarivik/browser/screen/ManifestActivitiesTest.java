package com.drarivik.browser.screen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class ManifestActivitiesTest {

    /** Opened only with the news item or the scan result that their callers put in the intent. */
    private static final List<String> NEED_EXTRAS = Arrays.asList(
            "com.cmcm.onews.ui.NewsOnePageDetailActivity", "com.drarivik.safe.ui.FlashDangerDialog");

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            if (NEED_EXTRAS.contains(info.name)) {
                continue;
            }
            try {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), new Intent()).setup();
                ShadowLooper.idleMainLooper();
            } catch (Throwable t) {
                failed.add(info.name + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
