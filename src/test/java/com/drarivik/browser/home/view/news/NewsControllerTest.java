package com.drarivik.browser.home.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.cmcm.onews.sdk.IInfcReportCallback;
import com.cmcm.onews.sdk.NewsUISdk;
import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.news.news.NewsItem;
import com.news.ui.ReportStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class NewsControllerTest {
    private final BlockingQueue<Bundle> reports = new LinkedBlockingQueue<Bundle>();
    private MainController controller;
    private NewsController news;
    private KTab tab;

    @Before
    public void setUp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get().getController();
        tab = controller.getTabController().getCurrentTab();
        news = controller.getHomeNewsController();
        NewsUISdk.INSTAMCE.setReportCallback(new IInfcReportCallback() {
            @Override
            public void onReport(String eventName, Bundle paramsBundle) {
                paramsBundle.putString("table", eventName);
                reports.add(paramsBundle);
            }
        });
    }

    /** The next report sent to the host under that table (they are sent on the report thread). */
    private Bundle nextReport(String table) throws InterruptedException {
        Bundle row;
        do {
            row = reports.poll(5, TimeUnit.SECONDS);
        } while (row != null && !table.equals(row.getString("table")));
        return row;
    }

    @Test
    public void theListOpensOverTheHomePageAndGoingBackReportsHowLongItShowed() throws Exception {
        news.openNewsList(tab);
        assertEquals(NewsController.Stage.LIST, news.getCurPage(tab));
        assertTrue(news.getNewsContainer().getChildAt(0) instanceof NewsListView);
        assertEquals(ReportStatus.State.STARTED, news.mLReport.getState());

        assertTrue(news.executeBack(tab));
        assertEquals(NewsController.Stage.HOME, news.getCurPage(tab));
        assertEquals(ReportStatus.State.STOPPED, news.mLReport.getState());
        assertTrue(nextReport("news_list_time").containsKey("time"));
    }

    @Test
    public void theListOpenedAgainReplacesTheOneBefore() {
        news.openNewsList(tab);
        news.executeBack(tab);
        news.openNewsList(tab);
        assertEquals(1, news.getNewsContainer().getChildCount());
    }

    @Test
    public void aDetailOpenedFromTheListLoadsItsPageAndBackReportsTheReadingUnderItsIds() throws Exception {
        NewsItem item = NewsItem.fromJson(new JSONObject().put("id", "n7").put("url", "http://news.example/n7")
                .put("newstype", "0x01"));
        news.openNewsList(tab);
        news.openNewsDetail(tab, item);
        ShadowLooper.idleMainLooper();
        assertEquals(NewsController.Stage.DETAILS, news.getCurPage(tab));
        BrowserActivityTest.RecordingWebView page = Shadow.extract(
                controller.getTabController().getCurrentTab().getWebView().getWebView());
        assertEquals("http://news.example/n7", page.pageUrls.get(page.pageUrls.size() - 1));

        news.executeBack(tab);
        assertEquals(NewsController.Stage.LIST, news.getCurPage(tab));
        Bundle row = nextReport("news_detail_time");
        assertEquals("n7", row.getString("str_id"));
        assertEquals("0x01", row.getString("type"));
        assertEquals(10, row.getShort("from"));
    }
}
