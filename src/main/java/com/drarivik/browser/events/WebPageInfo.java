/*
 * Immutable bundle tying a WebView to its URL, a page block state and a tab id;
 * AdBlockEventSubscriber passes it to the ad blocker. Fields are public final and also exposed by
 * getters.
 */
package com.drarivik.browser.events;

import android.webkit.WebView;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

public class WebPageInfo {
    public final WebView webView;
    public final String url;
    /**
     * Holds the PageBlockState argument, not an ad blocker instance.
     */
    public final PageBlockState adBlocker;
    public final int tabId;

    public WebPageInfo(WebView web, String url, PageBlockState block, int tabId) {
        this.webView = web;
        this.url = url;
        this.adBlocker = block;
        this.tabId = tabId;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    public PageBlockState getAdBlocker() {
        return adBlocker;
    }

    public int getTabId() {
        return tabId;
    }
}
