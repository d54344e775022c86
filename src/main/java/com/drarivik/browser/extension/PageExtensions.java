package com.drarivik.browser.extension;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drarivik.browser.report.MvspReport;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import ks.cm.antivirus.privatebrowsing.login.JsEngine;

/**
 * The script that the browser adds to every page: once a page has loaded it asks for the float
 * video script under SCRIPT_URL, which is served from here, and that script tells
 * FloatVideoReporter of each video that starts to play.
 */
public class PageExtensions {
    static final String SCRIPT_URL = "https://cmbrowser.extension/float_video.js";

    private static final String FLOAT_VIDEO_SCRIPT = "(function(){"
            + "if(window.cmFloatVideoWatched){return;}"
            + "window.cmFloatVideoWatched=true;"
            + "document.addEventListener('play',function(e){"
            + "var v=e.target;"
            + "if(v&&v.tagName=='VIDEO'&&window.cmFloatVideoReporter){"
            + "cmFloatVideoReporter.onVideoPlay(location.href,v.currentSrc||'');"
            + "}},true);"
            + "})();";

    /**
     * The float video script for its own address; null for every other request.
     */
    public static WebResourceResponse interceptRequest(WebView view, String url) {
        if (!SCRIPT_URL.equals(url)) {
            return null;
        }
        byte[] script = FLOAT_VIDEO_SCRIPT.getBytes(Charset.forName("UTF-8"));
        return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(script));
    }

    public static void onPageFinished(WebView view, String url) {
        if (view == null || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        JsEngine.loadUrlSafely(view, "javascript:(function(){"
                + "if(document.getElementById('cm_float_video')){return;}"
                + "var s=document.createElement('script');"
                + "s.id='cm_float_video';"
                + "s.src='" + SCRIPT_URL + "';"
                + "(document.head||document.documentElement).appendChild(s);"
                + "})();");
    }

    /**
     * Reports each video that a page plays, once, while that page is still the one shown.
     */
    public static class FloatVideoReporter {
        private final WebView mWebView;
        private String mLastVideo;

        public FloatVideoReporter(WebView webView) {
            mWebView = webView;
        }

        @JavascriptInterface
        public void onVideoPlay(final String pageUrl, final String videoUrl) {
            // called on the page's script thread; the web view is read on its own thread
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (pageUrl == null || !pageUrl.equals(mWebView.getUrl())
                            || videoUrl == null || videoUrl.equals(mLastVideo)) {
                        return;
                    }
                    mLastVideo = videoUrl;
                    String host = Uri.parse(pageUrl).getHost();
                    MvspReport.report((byte) 1, (byte) 3, (byte) 0, host == null ? "" : host);
                }
            });
        }
    }
}
