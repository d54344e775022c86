package com.drarivik.browser.home.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.news.session.NewsUIAdapter;
import com.news.session.SessionManager;
import com.sun.net.httpserver.HttpServer;
import com.telbenex.cc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;

/** The home page's news card, its list and a story's page, from the launcher with a local news server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class HomeNewsTest {
    private HttpServer server;
    private String story1;
    private MainController controller;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news/", exchange -> {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/story/";
            String json = exchange.getRequestURI().getPath().endsWith("channels")
                    ? "{\"data\":[{\"id\":0,\"name\":\"Top\"}]}"
                    : "{\"data\":[{\"id\":\"s1\",\"title\":\"First story\",\"url\":\"" + base + "s1\"},"
                    + "{\"id\":\"s2\",\"title\":\"Second story\",\"url\":\"" + base + "s2\"}]}";
            byte[] out = json.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        story1 = "http://127.0.0.1:" + server.getAddress().getPort() + "/story/s1";
        System.setProperty("news.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/news/");
        // Sessions keep the UI adapter they were made with, and both outlive a test: start without.
        Field sessions = SessionManager.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        ((Map<?, ?>) sessions.get(SessionManager.getInstance())).clear();
        Field adapter = NewsUIAdapter.class.getDeclaredField("mInstance");
        adapter.setAccessible(true);
        adapter.set(null, null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get().getController();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("news.base_url");
    }

    /** Runs the main looper until the condition holds, for up to 10 s (the card asks after 2.5 s). */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /** The card's story rows, once the server's stories are in them. */
    private ViewGroup cardRows() throws Exception {
        final ViewGroup rows = (ViewGroup) controller.getHomeView().findViewById(R.id.uk);
        assertNotNull(rows);
        await(() -> rows.getChildCount() == 2);
        return rows;
    }

    private ListView openedList() throws Exception {
        cardRows();
        controller.getHomeView().findViewById(R.id.re).performClick();
        ShadowLooper.idleMainLooper();
        final NewsView pages = controller.getHomeNewsController().getNewsContainer();
        final ListView[] list = new ListView[1];
        await(() -> {
            ViewGroup content = (ViewGroup) pages.findViewById(R.id.ze);
            if (content != null && content.getChildCount() > 0) {
                list[0] = ((com.news.ui.NewsListView) content.getChildAt(0)).listView;
            }
            return list[0] != null && list[0].getCount() > 2;
        });
        return list[0];
    }

    @Test
    public void theHomePageShowsTheServersStoriesInTheNewsCard() throws Exception {
        ViewGroup rows = cardRows();
        assertEquals(View.VISIBLE, ((View) rows.getParent()).getVisibility());
        assertEquals("First story", ((TextView) rows.getChildAt(0).findViewById(R.id.a3i)).getText().toString());
        assertEquals("Second story", ((TextView) rows.getChildAt(1).findViewById(R.id.a3i)).getText().toString());
    }

    @Test
    public void theCardsMoreRowOpensTheNewsListWithTheStories() throws Exception {
        ListView list = openedList();
        assertEquals(NewsController.Stage.LIST,
                controller.getHomeNewsController().getCurPage(controller.getCurrentTab()));
        assertEquals(View.VISIBLE, controller.getHomeNewsController().getNewsContainer().getVisibility());
        assertTrue(list.getCount() > 2);
    }

    @Test
    public void aStoryTappedInTheListOpensItsPageInTheTab() throws Exception {
        ListView list = openedList();
        list.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(NewsController.Stage.DETAILS,
                controller.getHomeNewsController().getCurPage(controller.getCurrentTab()));
        BrowserActivityTest.RecordingWebView page = Shadow.extract(
                controller.getTabController().getCurrentTab().getWebView().getWebView());
        assertEquals(story1, page.pageUrls.get(page.pageUrls.size() - 1));
    }
}
