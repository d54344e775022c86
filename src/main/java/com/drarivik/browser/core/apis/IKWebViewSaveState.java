/*
 * Declares no members; used as the saved-state argument of IKWebViewFactory.createWebView and
 * WebViewConfig.
 */
package com.drarivik.browser.core.apis;

public interface IKWebViewSaveState {
}
