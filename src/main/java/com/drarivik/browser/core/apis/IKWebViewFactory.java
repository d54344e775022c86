package com.drarivik.browser.core.apis;

import android.content.Context;

/**
 * Creates a provider; saveState and restoring cover state restoration, and isPrivate selects private
 * browsing.
 */
public interface IKWebViewFactory {

    public IKWebViewProvider createWebView(
            Context context,
            IKWebViewSaveState saveState,
            boolean isPrivate,
            boolean restoring
    );
}
