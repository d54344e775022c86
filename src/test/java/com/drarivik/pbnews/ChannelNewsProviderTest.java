package com.drarivik.pbnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.sdk.NewsSdk;
import com.drarivik.pbnews.model.ChannelToken;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelNewsProviderTest {
    private HttpServer server;
    private volatile int status = 200;
    private volatile String lastQuery;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news/fresh", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] out = ("{\"ret\":0,\"msg\":\"ok\",\"stime\":\"1\",\"data\":[{\"contentid\":\"n1\","
                    + "\"ctype\":\"0x01\",\"title\":\"Goal\",\"source\":\"Wire\",\"pubtime\":\"1\","
                    + "\"url\":\"http://example.org/n1\",\"action\":\"0x02\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(status, status == 200 ? out.length : -1);
            if (status == 200) {
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
            exchange.close();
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

    private static class Listener implements ResponseListener {
        volatile String name;
        volatile List<NewsItem> items;
        volatile VolleyError error;

        @Override
        public void onNewsLoaded(String request, List<NewsItem> items) {
            this.name = request;
            this.items = items;
        }

        @Override
        public void onError(String channelName, VolleyError error) {
            this.name = channelName;
            this.error = error;
        }

        @Override
        public void onNewsMapLoaded(Map<String, List<NewsItem>> result) {
        }
    }

    private static void await(Listener listener) throws InterruptedException {
        for (int i = 0; i < 200 && listener.name == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(listener.name);
    }

    @Test
    public void aChannelIsFetchedUnderItsCategoryAndPagedByLoadMore() throws Exception {
        Listener listener = new Listener();
        ChannelNewsProvider provider = new ChannelNewsProvider(listener);
        ChannelToken sports = new ChannelToken("Sports");
        provider.fetchNews(sports);
        await(listener);
        assertEquals("Sports", listener.name);
        assertEquals(1, listener.items.size());
        NewsItem item = listener.items.get(0);
        assertEquals("Goal", item.title);
        assertEquals("n1", ((ONews) item.data).getContentId());
        assertTrue(lastQuery, lastQuery.contains("category=" + sports.getType()));
        assertTrue(lastQuery, lastQuery.contains("page=1"));

        listener.name = null;
        provider.loadMoreNews(sports);
        await(listener);
        assertTrue(lastQuery, lastQuery.contains("act=3") && lastQuery.contains("page=2"));

        listener.name = null;
        provider.refreshNews(sports);
        await(listener);
        assertTrue(lastQuery, lastQuery.contains("act=2") && lastQuery.contains("page=1"));
    }

    @Test
    public void aFailedFetchIsAnErrorForThatChannel() throws Exception {
        status = 500;
        Listener listener = new Listener();
        new ChannelNewsProvider(listener).fetchNewsFor("World", new ChannelToken("World"));
        await(listener);
        assertEquals("World", listener.name);
        assertNotNull(listener.error);
        assertNull(listener.items);
    }
}
