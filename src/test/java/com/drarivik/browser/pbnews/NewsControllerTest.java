package com.drarivik.browser.pbnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cmcm.onews.sdk.NewsSdk;
import com.drarivik.browser.pbnews.interfaces.INewsPageController;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.drarivik.pbnews.NewsItem;
import com.drarivik.pbnews.model.ChannelToken;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsControllerTest {
    private HttpServer server;
    private volatile int status = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news/fresh", exchange -> {
            byte[] out = ("{\"ret\":0,\"msg\":\"ok\",\"stime\":\"1\",\"data\":[{\"contentid\":\"n1\","
                    + "\"ctype\":\"0x01\",\"title\":\"Goal\",\"pubtime\":\"1\","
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

    private static class Callback implements INewsPageController.OnNewsLoaded {
        volatile List<NewsItem> items;
        volatile boolean failed;

        @Override
        public void onNewsLoaded(List<NewsItem> items) {
            this.items = items;
        }

        @Override
        public void onLoadFailed() {
            failed = true;
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 200 && items == null && !failed; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void aChannelsNewsReachItsCallback() throws Exception {
        NewsController controller = new NewsController(new EventBus());
        assertTrue(controller.isAvailable());
        Callback callback = new Callback();
        controller.loadNews(new ChannelToken("Sports"), callback);
        callback.await();
        assertEquals(1, callback.items.size());
        assertEquals("Goal", callback.items.get(0).title);
    }

    @Test
    public void aFailedLoadReportsFailure() throws Exception {
        status = 500;
        NewsController controller = new NewsController(new EventBus());
        Callback callback = new Callback();
        controller.refreshNews(new ChannelToken("World"), callback);
        callback.await();
        assertTrue(callback.failed);
    }

    @Test
    public void theSelectedChannelsAreSavedAndServedInOrder() {
        NewsController controller = new NewsController(new EventBus());
        ArrayList<INewsToken> chosen = new ArrayList<INewsToken>(Arrays.asList(
                new ChannelToken("Science"), new ChannelToken("World")));
        controller.setSelectedChannels(chosen);
        List<INewsToken> selected = controller.getSelectedChannels();
        assertEquals(2, selected.size());
        assertEquals("Science", selected.get(0).getName());
        assertEquals("World", selected.get(1).getName());
    }
}
