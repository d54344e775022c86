package com.drarivik.browser.webui_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.drarivik.browser.KTab;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.wabapp_icon.WebAppIconProvider;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.drarivik.browser.sync.Base64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, ScriptBindDispatcherTest.ScriptWebView.class})
public class ScriptBindDispatcherTest {

    /** Keeps the scripts run as javascript: URLs apart, so the page's own URL stays current. */
    @Implements(WebView.class)
    public static class ScriptWebView extends BrowserActivityTest.RecordingWebView {
        public final List<String> scripts = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            } else {
                super.loadUrl(url, headers);
            }
        }

        @Implementation
        protected void loadUrl(String url) {
            loadUrl(url, null);
        }
    }

    @Test
    public void aPageHandsItsIconToTheBrowser() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        KTab tab = activity.getController().getTabController().getCurrentTab();
        WebView webView = tab.getWebView().getWebView();
        Object bridge = shadowOf(webView).getJavascriptInterface(WebAppIconJavaInterface.INTERFACE_NAME);
        assertTrue(bridge instanceof WebAppIconJavaInterface);

        // a finished page without a stored icon is asked for its own: the store is read on the
        // data thread, the script runs a second later
        ScriptBindDispatcher.onPageFinished(tab.getActiveWebView());
        ScriptWebView page = Shadow.extract(webView);
        boolean asked = false;
        for (int i = 0; i < 50 && !asked; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (String script : page.scripts) {
                asked |= script.contains("FaveIconJavaInterface") && script.contains("'1');");
            }
        }
        assertTrue(asked);
    }

    @Test
    public void aPageIconIsKeptUnderThePagesHost() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.2:1/"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = activity.getController().getTabController().getCurrentTab().getWebView().getWebView();
        WebAppIconJavaInterface bridge = (WebAppIconJavaInterface) shadowOf(webView).getJavascriptInterface(WebAppIconJavaInterface.INTERFACE_NAME);

        // as webicon.js hands it: location.host keeps the port; the store is asked by the URL's host
        bridge.setIcon("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC",
                "", "image/png", 1, "", "127.0.0.2:1", "http://127.0.0.2:1/", "page", "1");
        final WebAppIconProvider.IconEntry[] found = new WebAppIconProvider.IconEntry[1];
        for (int i = 0; i < 50 && found[0] == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            DataManager.getInstance().getWebAppIconProvider().queryIconAsync("127.0.0.2", new WebAppIconProvider.QueryCallback() {
                @Override
                public void onQueryComplete(WebAppIconProvider.IconEntry entry) {
                    found[0] = entry;
                }
            });
        }
        assertNotNull(found[0]);
    }

    @Test
    public void aRawRequestToAServerThatKeepsTheConnectionOpenGetsItsAnswer() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final Socket[] client = new Socket[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client[0] = server.accept();
                    client[0].getInputStream().read(new byte[1024]);
                    client[0].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
                } catch (Exception ignored) {
                }
            }
        }).start();
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        new HttpJavaInterface(webView).sendRaw("1", "127.0.0.1", server.getLocalPort(),
                Base64Util.encode("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes()));
        ScriptWebView page = Shadow.extract(webView);
        for (int i = 0; i < 150 && page.scripts.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        server.close();
        client[0].close();
        assertEquals("javascript:__callback(\"sendRaw\",\"1\",true,\"null\",\""
                + Base64Util.encode("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes()) + "\")",
                page.scripts.isEmpty() ? null : page.scripts.get(0));
    }
}
