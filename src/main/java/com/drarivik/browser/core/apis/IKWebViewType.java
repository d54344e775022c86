/*
 * Declares no members; IKWebViewProvider.getWebViewType reports a view's type as an int instead.
 */
package com.drarivik.browser.core.apis;

public interface IKWebViewType {
}
