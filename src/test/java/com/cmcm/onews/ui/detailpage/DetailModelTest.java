package com.cmcm.onews.ui.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.onews.loader.LoadResult;
import com.cmcm.onews.loader.RelatedLoadResult;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailModelTest {
    private HttpServer server;
    private volatile String related;
    private volatile String lastQuery;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news/recommend", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] out = ("{\"ret\":0,\"msg\":\"ok\",\"stime\":\"1\",\"data\":[" + related + "]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        System.setProperty("onews.base_url", "http://localhost:" + server.getAddress().getPort() + "/");
        NewsSdk.INSTANCE.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("onews.base_url");
    }

    private static String json(String id, String action) {
        return "{\"contentid\":\"" + id + "\",\"ctype\":\"0x01\",\"title\":\"t\",\"summary\":\"s\","
                + "\"pubtime\":\"1\",\"display\":\"0x01\",\"url\":\"http://example.org/" + id + "\","
                + "\"action\":\"" + action + "\"}";
    }

    private static ONews news(String id, String action) throws Exception {
        return new ONews().loadFromJson(ONewsScenario.defaultScenario(), new JSONObject(json(id, action)));
    }

    private static class Related implements DetailModel.OnLoadRelatedNewsListener {
        final CountDownLatch done = new CountDownLatch(1);
        DetailModel.LoadStatus status;
        List<ONews> list;

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onRelatedNewsLoaded(ONews news, List<ONews> newsList, DetailModel.LoadStatus status,
                                        RelatedLoadResult loadResult) {
            this.status = status;
            this.list = newsList;
            done.countDown();
        }
    }

    private Related loadRelated(ONews news) throws Exception {
        Related listener = new Related();
        new DetailModel(null, listener).loadRelatedNews(news, ONewsScenario.defaultScenario());
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        return listener;
    }

    @Test
    public void relatedNewsOfTheShownNewsAreLoaded() throws Exception {
        related = json("r1", "0x02") + "," + json("r2", "0x02");
        Related result = loadRelated(news("c1", "0x02"));
        assertEquals(DetailModel.LoadStatus.SUCCESS, result.status);
        assertEquals(2, result.list.size());
        assertTrue(lastQuery.contains("contentid=c1"));
    }

    @Test
    public void noRelatedNewsIsAFailureExceptForAVideo() throws Exception {
        related = "";
        Related article = loadRelated(news("c1", "0x02"));
        assertEquals(DetailModel.LoadStatus.ERROR_UNKNOWN, article.status);
        assertNull(article.list);

        Related video = loadRelated(news("v1", "0x01"));
        assertEquals(DetailModel.LoadStatus.SUCCESS, video.status);
        assertTrue(video.list.isEmpty());
    }
}
