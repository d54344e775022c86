/*
 * Entry point of the WebView-backed core: it hands out one web view factory for its whole lifetime
 * and reaches the cookie, icon-database and data-clearing singletons on demand. Initialization
 * needs no work here, so every initialization query reports success. The image, ad-blocking,
 * multi-window and password settings are accepted and ignored, and their getters report false.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;

import com.drarivik.browser.core.apis.ICoreEnv;
import com.drarivik.browser.core.apis.IKCookieManager;
import com.drarivik.browser.core.apis.IKWebIconDatabase;
import com.drarivik.browser.core.apis.IKWebViewDataClear;
import com.drarivik.browser.core.apis.IKWebViewFactory;

public class KAndroidWebViewCoreEnv implements ICoreEnv {

    /**
     * Fallback returned whenever the real cookie manager cannot be built.
     */
    private IKCookieManager mEmptyCookieManager = null;
    private IKWebViewFactory mFactory = null;

    public KAndroidWebViewCoreEnv() {
        mEmptyCookieManager = new EmptyCookieManager();
        mFactory = new KAndroidWebViewFactory();
    }

    @Override
    public IKWebViewFactory getWebViewFactory() {
        return mFactory;
    }

    @Override
    public boolean initialize(Context context, boolean isNightMode) {
        return true;
    }

    public boolean isInitialized() {
        return true;
    }

    public boolean isInitializeFinish() {
        return true;
    }

    @Override
    public IKCookieManager getCookieManager() {
        IKCookieManager instance = null;
        try {
            // A failure while building the singleton is printed and the empty manager is returned
            // instead. The real singleton is retried on the next call, because its field stays
            // null.
            instance = KAndroidWebViewCookieManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            instance = mEmptyCookieManager;
        }
        return instance;
    }

    @Override
    public IKWebIconDatabase getWebIconDatabase() {
        return KAndroidWebViewIconDatabase.getInstance();
    }

    @Override
    public IKWebViewDataClear getWebViewDataClear(Context context) {
        return KAndroidWebViewDataClear.getInstance(context);
    }

    public void setAllowBlockAdvertisement(boolean isAllow) {
    }

    public boolean getAllowBlockAdvertisement() {
        return false;
    }

    @Override
    public void setLoadImagesAutomatically(boolean load) {
    }

    public boolean getLoadImagesAutomatically() {
        return false;
    }

    @Override
    public void setSupportMultiWindows(boolean support) {
    }

    @Override
    public void setSavePassword(boolean save) {

    }
}
