/*
 * Adapts a platform WebHistoryItem to the IKWebHistoryItem interface, forwarding each getter
 * unchanged to the wrapped item.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.graphics.Bitmap;
import android.webkit.WebHistoryItem;

import com.drarivik.browser.core.apis.IKWebHistoryItem;

class KAndroidWebViewHistoryItem implements IKWebHistoryItem {
    private WebHistoryItem mHistoryItem = null;

    /**
     * The item is stored as given, and every getter dereferences it, so it must not be null.
     */
    KAndroidWebViewHistoryItem(WebHistoryItem item) {
        mHistoryItem = item;
    }

    @Override
    public Bitmap getFavicon() {
        return mHistoryItem.getFavicon();
    }

    public int getId() {
        return mHistoryItem.getId();
    }

    @Override
    public String getOriginalUrl() {
        return mHistoryItem.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return mHistoryItem.getTitle();
    }

    @Override
    public String getUrl() {
        return mHistoryItem.getUrl();
    }

}
