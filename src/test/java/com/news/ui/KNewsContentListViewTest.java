package com.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.news.demo.DemoUIAdapter;
import com.news.news.NewsItem;
import com.news.session.SessionManager;
import com.telbenex.cc.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class KNewsContentListViewTest {
    private MainController controller;

    @Before
    public void setUp() throws Exception {
        // A session keeps the UI adapter it was made with, and sessions outlive a test.
        Field sessions = SessionManager.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        ((Map<?, ?>) sessions.get(SessionManager.getInstance())).clear();
        DemoUIAdapter.makeUIAdapter();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get().getController();
    }

    @Test
    public void clickingANewsOfTheListOpensItsPageInTheBrowser() throws Exception {
        ViewGroup listView = (ViewGroup) LayoutInflater.from(controller.getContext()).inflate(R.layout.dj, null);
        KNewsContentListView list = (KNewsContentListView) ((ViewGroup) listView.findViewById(R.id.rf)).getChildAt(0);
        NewsItem news = NewsItem.fromJson(new JSONObject().put("id", "n1").put("url", "http://news.example/n1"));

        list.onNewsClick(news, Collections.singletonList(news), 0);
        ShadowLooper.idleMainLooper();

        assertTrue(news.isRead());
        BrowserActivityTest.RecordingWebView page = Shadow.extract(
                controller.getTabController().getCurrentTab().getWebView().getWebView());
        assertEquals("http://news.example/n1", page.pageUrls.get(page.pageUrls.size() - 1));
    }
}
