/*
 * Callbacks for the start of a page load, with URL and favicon, and for its finish.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface IWebViewEventHandler {
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view, String url);
}
