package com.drarivik.browser.home.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

/** The home page's most visited rows: a long press raises the row's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class MostVisitDataAdapterTest {

    @Test
    public void aLongPressRaisesTheMenuAndOpensNothingWhenTheFingerLifts() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainController controller = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get().getController();
        HomeView home = (HomeView) controller.getHomeView();
        Vector<HistoryItem> visited = new Vector<HistoryItem>();
        visited.add(new HistoryItem("Site", "http://127.0.0.1:1/site", null, 2, 1, 0L, 0L, 0, null, 2));
        home.onHistoryUpdated(visited);
        View row = ((ViewGroup) home.findViewById(R.id.rt)).getChildAt(0);

        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BrowserActivityTest.RecordingWebView page = Shadow.extract(
                controller.getTabController().getCurrentTab().getWebView().getWebView());
        assertFalse(page.pageUrls.contains("http://127.0.0.1:1/site"));
    }
}
