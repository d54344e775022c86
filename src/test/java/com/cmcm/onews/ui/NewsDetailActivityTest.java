package com.cmcm.onews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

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
    public void onePageDetailShowsTheServersArticleOnceItsTemplateFinishesLoading() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news/detail", exchange -> {
            byte[] out = ("{\"ret\":0,\"msg\":\"ok\",\"stime\":\"1\",\"data\":[{\"contentid\":\"c3\","
                    + "\"ctype\":\"0x01\",\"title\":\"t\",\"summary\":\"s\",\"pubtime\":\"1\",\"display\":\"0x01\","
                    + "\"url\":\"\",\"action\":\"0x02\",\"body\":\"<p>Server body</p>\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        System.setProperty("onews.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            ONews news = new ONews().setContentId("c3").setAction("0x02");
            NewsOnePageDetailActivity.launch(app, news, ONewsScenario.defaultScenario(), 1, 0);
            Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
            ActivityController<NewsOnePageDetailActivity> controller =
                    Robolectric.buildActivity(NewsOnePageDetailActivity.class, intent).setup();
            assertFalse(controller.get().isFinishing());
            DetailWebview page = (DetailWebview) ((ViewGroup) controller.get().findViewById(R.id.webviewLayout)).getChildAt(0);
            assertEquals("file:///android_asset/onews__template.html", Shadows.shadowOf(page).getLastLoadedUrl());

            // The template page finishes after the page was opened; then the article is fetched and shown.
            Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
            for (int i = 0; i < 100 && page.getArticle() == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("<p>Server body</p>", page.getArticle());
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
            System.clearProperty("onews.base_url");
        }
    }

    @Test
    public void onePageDetailWithoutTheNewsCloses() {
        Intent intent = new Intent(app, NewsOnePageDetailActivity.class).putExtra(":scenario", ONewsScenario.defaultScenario());
        ActivityController<NewsOnePageDetailActivity> controller =
                Robolectric.buildActivity(NewsOnePageDetailActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void webDetailWithoutAnOriginalPageCloses() {
        ONews news = new ONews().setContentId("c2").setAction("0x01");
        ActivityController<NewsWebViewDetailActivity> controller =
                Robolectric.buildActivity(NewsWebViewDetailActivity.class, startIntent(news)).setup();
        assertTrue(controller.get().isFinishing());
    }
}
