/*
 * Implements IKCookieManager with no effect: every setter, removal and sync call does nothing, and
 * getCookie returns null for any URL, so code holding it neither stores nor returns cookies.
 */
package com.drarivik.browser.core.kandroidwebview;

import com.drarivik.browser.core.apis.IKCookieManager;

/**
 * 空cookieManager
 */
class EmptyCookieManager implements IKCookieManager {

    @Override
    public void setAcceptCookie(boolean accept) {

    }

    @Override
    public void setCookie(String url, String value) {

    }

    @Override
    public String getCookie(String url) {
        return null;
    }

    @Override
    public void removeAllCookie() {

    }

    public void removeExpiredCookie() {

    }

    @Override
    public void startSync() {

    }

    @Override
    public void stopSync() {

    }

    @Override
    public void sync() {

    }

}
