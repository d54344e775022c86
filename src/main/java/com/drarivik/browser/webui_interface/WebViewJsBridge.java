/*
 * The base for bridges that answer page calls asynchronously. Subclasses hand their results to
 * _callback. It posts to ThreadManager target 0 and loads a javascript: URL that calls the page's
 * __callback with escaped string arguments.
 */
package com.drarivik.browser.webui_interface;

import android.webkit.WebView;

import com.drarivik.browser.scheduling.ThreadManager;

public abstract class WebViewJsBridge {

    private WebView mWebView;

    protected WebViewJsBridge(WebView webview) {
        mWebView = webview;
    }

    /**
     * javascript的回调函数是：
     * function __callback(func, callId, isSuccess, msg, result)
     */
    protected void _callback(final String func, final String callId, final boolean isSuccess, final String msg, final String result) {

        ThreadManager.post(0, new Runnable() {
            @Override
            public void run() {
                try {
                    // isSuccess goes in bare as a boolean literal while the strings are quoted; a
                    // null msg or result is formatted as null inside the quotes, so the page sees
                    // the string "null".
                    String cb = String.format(
                            "javascript:__callback(\"%s\",\"%s\",%s,\"%s\",\"%s\")",
                            escapeJs(func), escapeJs(callId), isSuccess ? "true" : "false", escapeJs(msg), escapeJs(result));
                    mWebView.loadUrl(cb);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
