/*
 * Answers JavaScript dialogs without showing them: confirm dialogs are cancelled and alerts are
 * acknowledged.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class NullWebViewChromeClient extends WebChromeClient {
    
    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
        
        // Cancelling makes the page's confirm() return false; returning true marks the dialog as
        // handled.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        
        result.confirm();
        return true;
    }
}
