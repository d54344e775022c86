package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingClauseViewTest {

    private static final String URL = "http://www.vendor.example/protocol/site/privacy.html";

    private Activity activity() {
        Intent intent = new Intent();
        intent.putExtra("com.telbenex.cc.setting_clause_load_url", URL);
        intent.putExtra("com.telbenex.cc.setting_clause_title", "Privacy policy");
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    @Test
    public void pageShowsTheClauseTheAboutPageChose() {
        Activity activity = activity();
        FrameLayout container = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(R.layout.gd, container, true);
        SettingClauseView page = (SettingClauseView) container.getChildAt(0);

        page.setTitle(activity);
        page.setUp();

        assertEquals("Privacy policy", activity.getTitle().toString());
        WebView web = (WebView) page.getChildAt(page.getChildCount() - 1);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
    }

    @Test
    public void layoutInflatedAsANewsRowHoldsNoWebView() {
        Activity activity = activity();
        FrameLayout parent = new FrameLayout(activity);
        SettingClauseView row = (SettingClauseView) LayoutInflater.from(activity)
                .inflate(R.layout.gd, parent, false);

        for (int i = 0; i < row.getChildCount(); i++) {
            assertTrue(!(row.getChildAt(i) instanceof WebView));
        }
    }

    @Test
    public void leavingThePageReleasesItsWebView() {
        Activity activity = activity();
        FrameLayout container = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(R.layout.gd, container, true);
        SettingClauseView page = (SettingClauseView) container.getChildAt(0);
        page.setUp();
        int withWeb = page.getChildCount();

        page.onRemoved();

        assertEquals(withWeb - 1, page.getChildCount());
    }
}
