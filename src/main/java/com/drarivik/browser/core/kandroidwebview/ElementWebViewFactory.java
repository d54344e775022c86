/*
 * Keeps one ElementWebView built ahead of time: getNextWebView returns it and immediately builds
 * its replacement, so each returned view was created on an earlier call or in the constructor.
 * createWebView consumes a one-shot SettingsModel flag. While the flag is set, the new view is
 * left unloaded and the flag is cleared; otherwise the view loads a blank page.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.browser.model.impl.SettingsModel;

public class ElementWebViewFactory {
    private final Context mContext;
    private ElementWebView nextWebView;

    public ElementWebViewFactory(Context context) {
        mContext = context;
        nextWebView = createWebView();
    }


    private ElementWebView createWebView() {
        ElementWebView result = new ElementWebView(mContext, null, android.R.attr.webViewStyle);
        result.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        if (SettingsModel.getInstance().isNeedInitHomeView()) {
            SettingsModel.getInstance().setNeedInitHomeView(false);
        } else {
            result.loadBlank();
        }
        return result;
    }

    public ElementWebView getNextWebView() {
        ElementWebView result = nextWebView;
        nextWebView = createWebView();
        return result;
    }

    /**
     * Builds a view with no client and no blank load, without touching the prebuilt view or the
     * SettingsModel flag.
     */
    public ElementWebView createEmptyWebView() {
        return new ElementWebView(mContext, null, android.R.attr.webViewStyle);
    }
}
