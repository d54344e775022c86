/*
 * Warms the network cache by loading a generated page in a hidden, paused KWebView. The page holds
 * only <link rel="prefetch"> tags: three fixed URLs plus top-visited history URLs with at least
 * five visits. start() creates the singleton and registers it for network changes. The page is
 * built on a background executor, and the web view is created on the UI thread. The loader is also
 * the web view's client: when the URL of the last appended link is requested, it schedules release
 * five seconds later. Leaving a wifi-like network calls release at once, which, when a web view
 * exists, destroys it, unregisters the listener and clears the singleton, so a later start()
 * builds a new one.
 */
package com.drarivik.browser;

import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.drarivik.browser.core.apis.IKWebViewProvider;
import com.drarivik.browser.core.glue.EmptyWebViewClient;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.UrlSuggestionQuery;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BackgroundExecutor;

import java.util.Iterator;
import java.util.Vector;

import org.chromium.base.ThreadUtils;

public class PrefetchLoader extends EmptyWebViewClient implements NetworkStateObserver.NetworkStateListener {
    private static PrefetchLoader instance = null;
    private KWebView webView = null;
    /**
     * Overwritten by every appendLink, so after buildPageHtml it holds the last link in the page;
     * onLoadResource compares requests against it.
     */
    private String prefetchUrl = null;

    public static void start() {
        if (instance == null) {
            instance = new PrefetchLoader();
        }

        // Runs on every start(), including for an existing instance, and re-registers the
        // listener.
        instance.observeNetwork();
    }

    private void observeNetwork() {
        NetworkStateObserver.addListener(this);
        BrowserActivity browserActivity = BrowserActivity.getInstance();
        // Loads immediately only on a wifi-like network; otherwise the page waits for
        // onNetworkChanged.
        if (NetworkStateObserver.isOnWifiLikeNetwork(browserActivity)) {
            loadPrefetchPage();
        }
    }

    private void loadPrefetchPage() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Built off the UI thread because it queries visit history; only the web view work
                // is posted back.
                StringBuilder builder = buildPageHtml();
                loadPage(builder.toString());
            }
        });
    }

    private void loadPage(final String html) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous hidden view is stopped, unregistered and destroyed first, so at
                // most one exists.
                if (webView != null) {
                    webView.stopLoading();
                    SettingsModel.getInstance().unregisterWebSettings(webView.getSettings());
                    webView.destroy();
                }
                IKWebViewProvider webViewProvider = BrowserEngine.getInstance()
                        .getCoreEnv().getWebViewFactory()
                        .createWebView(BrowserActivity.getInstance(), null, false, false);
                webView = new KWebView(BrowserActivity.getInstance());
                webView.setProvider(webViewProvider);
                // Paused before loading, so the view only fetches the page and its prefetch links.
                webView.pause();
                webView.setKWebViewClient(PrefetchLoader.this);
                webView.loadData(html, null, null);
            }
        });
    }

    private StringBuilder buildPageHtml() {
        StringBuilder builder = createBuilder();

        appendDefaultUrls(builder);
        appendHistoryUrls(builder);
        appendFooter(builder);

        return builder;
    }

    private StringBuilder appendDefaultUrls(StringBuilder builder) {
        String[] urls = new String[] {
                "http://www.google.com",
                "http://sdk1.example/b/?mid=",
                "http://sdk2.example/b/?mid="
        };
        for (int i = 0; i < urls.length; ++i) {
            appendLink(builder, urls[i]);
        }

        return builder;
    }

    private StringBuilder appendHistoryUrls(StringBuilder builder) {

        BrowserActivity browserActivity = BrowserActivity.getInstance();

        // Asks for up to six top-visited entries and skips those with fewer than five visits. For
        // example, counts 12, 7 and 3 add two links.
        Vector<HistoryItem> list = UrlSuggestionQuery.getTopVisitedUrls(browserActivity, 6);
        if (list != null && !list.isEmpty()) {
            Iterator<HistoryItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                HistoryItem item = iterator.next();
                if (item.getVisitCount() < 5) {
                    continue;
                }

                appendLink(builder, item.getUrl());
            }
        }
        return builder;
    }

    private StringBuilder createBuilder() {
        // appendFooter closes these same two tags in reverse order.
        return new StringBuilder("<body><head>");
    }

    private StringBuilder appendLink(StringBuilder builder, String url) {
        prefetchUrl = url;

        // htmlEncode escapes quotes and angle brackets, so a URL cannot end the href attribute
        // early.
        return builder.append("<link rel=\"prefetch\" href=\"" + TextUtils.htmlEncode(url) + "\">");
    }

    private StringBuilder appendFooter(StringBuilder builder) {
        return builder.append("</head></body>");
    }

    @Override
    public void onNetworkChanged(NetworkInfo newInfo) {
        if (!NetworkStateObserver.isWifiLikeType(newInfo)) {
            release();
        } else {
            loadPrefetchPage();
        }
    }

    private void release() {
        if (webView != null) {
            webView.stopLoading();
            SettingsModel.getInstance().unregisterWebSettings(webView.getSettings());
            webView.destroy();
            NetworkStateObserver.removeListener(this);
            webView = null;
            instance = null;
        }
    }

    @Override
    public void onLoadResource(String url) {
        // release the hidden web view a while after the last prefetch link was requested
        if (url.equals(prefetchUrl)) {
            // Posted on the UI looper because release touches the web view; release runs five
            // seconds after the matching request.
            new Handler(ThreadUtils.getUiThreadLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            release();
                        }
                    },
                    5000L);
        }
    }
}
