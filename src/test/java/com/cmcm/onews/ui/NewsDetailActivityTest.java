package com.cmcm.onews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.R;
import com.cmcm.onews.util.template.WebViewPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsDetailActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NewsSdk.INSTANCE.setContext(app);
    }

    private Intent startIntent(ONews news) {
        NewsWebViewDetailActivity.start(app, news, ONewsScenario.defaultScenario(), 0);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void webDetailLoadsTheOriginalPage() {
        ONews news = new ONews().setContentId("c1").setOriginalUrl("http://example.org/story").setAction("0x01");
        ActivityController<NewsWebViewDetailActivity> controller =
                Robolectric.buildActivity(NewsWebViewDetailActivity.class, startIntent(news)).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.inter_web);
        assertEquals("http://example.org/story", Shadows.shadowOf(webView).getLastLoadedUrl());
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void onePageDetailShowsTheArticleTemplate() {
        ONews news = new ONews().setContentId("c3").setAction("0x02");
        NewsOnePageDetailActivity.launch(app, news, ONewsScenario.defaultScenario(), 1, 0);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<NewsOnePageDetailActivity> controller =
                Robolectric.buildActivity(NewsOnePageDetailActivity.class, intent).setup();
        assertFalse(controller.get().isFinishing());
        WebView page = WebViewPool.getInstance().acquireWebView();
        assertEquals("file:///android_asset/onews__template.html", Shadows.shadowOf(page).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void webDetailWithoutAnOriginalPageCloses() {
        ONews news = new ONews().setContentId("c2").setAction("0x01");
        ActivityController<NewsWebViewDetailActivity> controller =
                Robolectric.buildActivity(NewsWebViewDetailActivity.class, startIntent(news)).setup();
        assertTrue(controller.get().isFinishing());
    }
}
