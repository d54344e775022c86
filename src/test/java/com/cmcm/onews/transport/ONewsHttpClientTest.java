package com.cmcm.onews.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.onews.model.NewsDetailResult;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ONewsHttpClientTest {
    private HttpServer server;
    private volatile String lastQuery;
    private volatile int status = 200;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news/detail", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] out = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, out.length);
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

    private static String news(String id, String title) {
        return "{\"contentid\":\"" + id + "\",\"ctype\":\"0x01\",\"title\":\"" + title + "\","
                + "\"summary\":\"s\",\"pubtime\":\"1700000000\",\"display\":\"0x01\","
                + "\"url\":\"http://example.org/" + id + "\",\"action\":\"0x01\"}";
    }

    @Test
    public void detailRequestCarriesScenarioAndIdAndParsesTheNews() {
        body = "{\"ret\":0,\"msg\":\"ok\",\"stime\":\"1700000001\",\"upack\":\"u1\",\"data\":["
                + news("c1", "First") + "," + news("c2", "Second") + "]}";
        ONewsScenario scenario = ONewsScenario.defaultScenario();

        NewsDetailResult result = ONewsHttpClient.getInstance().requestNewsDetail("c1", scenario);

        assertTrue(lastQuery.contains("scenario=" + scenario.hexId()));
        assertTrue(lastQuery.contains("contentid=c1"));
        assertTrue(result.getHeader().isSuccess());
        assertEquals("1700000001", result.getHeader().getServerTime());
        assertEquals("u1", result.getHeader().getUpack());
        assertEquals(2, result.getNewsList().size());
        assertEquals("c2", result.getNewsList().get(1).getContentId());
        assertEquals("Second", result.getNewsList().get(1).getTitle());
    }

    @Test
    public void serverErrorGivesNoHeaderAndNoNews() {
        status = 500;
        body = "{\"ret\":0,\"msg\":\"ok\",\"stime\":\"1\",\"data\":[" + news("c1", "First") + "]}";

        NewsDetailResult result = ONewsHttpClient.getInstance()
                .requestNewsDetail("c1", ONewsScenario.defaultScenario());

        assertNull(result.getHeader());
        assertTrue(result.getNewsList().isEmpty());
    }

    @Test
    public void listRequestThatCannotConnectLeavesTheResultEmpty() {
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("onews.base_url", "http://localhost:" + closedPort + "/");
        NewsRequest request = NewsRequest.createDetailRequest();
        request.setIds("c1");

        NewsDetailResult result = ONewsHttpClient.getInstance()
                .requestNewsList(ONewsScenario.defaultScenario(), request);

        assertNull(result.getHeader());
        assertTrue(result.getNewsList().isEmpty());
    }
}
