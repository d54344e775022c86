/*
 * Holds strong references to recently used ElementWebView instances in one shared singleton queue,
 * oldest first, with the bound read from SettingsModel when the class is first used.
 */
package com.drarivik.browser.core.kandroidwebview;

import com.drarivik.browser.model.impl.SettingsModel;

import java.util.LinkedList;
import java.util.Queue;

public class WebViewRefCacher {
    public static final int MAX_NUM_OF_CACHED_WEBVIEW = 10;

    private static final WebViewRefCacher INSTANCE = new WebViewRefCacher();

    public int mMaxNum = MAX_NUM_OF_CACHED_WEBVIEW;
    private Queue<ElementWebView> mElementWebViewCacheQueue = new LinkedList<ElementWebView>();

    private WebViewRefCacher() {
        mMaxNum = SettingsModel.getInstance().getWebviewRefCacheMax();
    }

    public static WebViewRefCacher getInstance() {
        return INSTANCE;
    }

    public void addRef(ElementWebView elementWebView) {
        if (mElementWebViewCacheQueue.contains(elementWebView)) {
            mElementWebViewCacheQueue.remove(elementWebView);
        }
        mElementWebViewCacheQueue.add(elementWebView);
        // Trims after adding: with mMaxNum 10, the tenth distinct view makes size 10, so the
        // oldest is dropped, leaving at most 9; with 1, the queue empties.
        if (mElementWebViewCacheQueue.size() >= mMaxNum) {
            mElementWebViewCacheQueue.poll();
        }
    }

    public void removeRef(ElementWebView elementWebView) {
        mElementWebViewCacheQueue.remove(elementWebView);
    }
}
