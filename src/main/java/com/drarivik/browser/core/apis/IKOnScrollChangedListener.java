/*
 * Reports the new and old left and top scroll offsets of an ElementWebView after it scrolls.
 */
package com.drarivik.browser.core.apis;

import com.drarivik.browser.core.kandroidwebview.ElementWebView;

public interface IKOnScrollChangedListener {
	public void onScrollChanged(ElementWebView webView, int l, int t, int oldl, int oldt);
}
