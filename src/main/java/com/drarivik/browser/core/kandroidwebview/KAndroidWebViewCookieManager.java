/*
 * Process-wide cookie store backed by the platform CookieManager, with CookieSyncManager flushing
 * changes to storage. The single instance is created lazily under a lock. Its constructor
 * registers the sync manager with the application context and applies the user's cookie setting,
 * so KApplication and SettingsModel must be ready before the first getInstance. If construction
 * throws, the static field stays null and the next getInstance tries again.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.core.apis.IKCookieManager;
import com.drarivik.browser.model.impl.SettingsModel;

@SuppressWarnings("deprecation")
class KAndroidWebViewCookieManager implements IKCookieManager {
    private CookieSyncManager mCookieSyncManager = null;
    private CookieManager mCookieManager = null;
    private static KAndroidWebViewCookieManager sKKAndroidWebViewCookieManager = null;

    public static synchronized KAndroidWebViewCookieManager getInstance() {
        if (sKKAndroidWebViewCookieManager == null) {
            sKKAndroidWebViewCookieManager = new KAndroidWebViewCookieManager();
        }
        return sKKAndroidWebViewCookieManager;
    }

    private KAndroidWebViewCookieManager() {
        mCookieSyncManager = CookieSyncManager.createInstance(KApplication
                .getInstance());
        mCookieManager = CookieManager.getInstance();
        boolean isAcceptCookies = SettingsModel.getInstance().isAcceptCookies();
        // Only a refusal is applied; when cookies are allowed, the CookieManager keeps whatever
        // acceptance state it already has.
        if (!isAcceptCookies) {
            setAcceptCookie(isAcceptCookies);
        }
    }

    public void setAcceptCookie(boolean accept) {
        mCookieManager.setAcceptCookie(accept);
    }

    public boolean acceptCookie() {
        return mCookieManager.acceptCookie();
    }

    public void setCookie(String url, String value) {
        mCookieManager.setCookie(url, value);
    }

    public String getCookie(String url) {
        return mCookieManager.getCookie(url);
    }

    public void removeSessionCookie() {
        mCookieManager.removeSessionCookie();
    }

    public void removeAllCookie() {
        mCookieManager.removeAllCookie();
        // Flushes through the global sync manager the constructor created, so the removal is
        // persisted at once rather than at a later sync.
        CookieSyncManager.getInstance().sync();
    }

    public boolean hasCookies() {
        return mCookieManager.hasCookies();
    }

    public void removeExpiredCookie() {
        mCookieManager.removeExpiredCookie();
    }

    @Override
    public void startSync() {
        mCookieSyncManager.startSync();
    }

    @Override
    public void stopSync() {
        mCookieSyncManager.stopSync();
    }

    @Override
    public void sync() {
        // Expired cookies are purged before each flush so they are not written back out.
        removeExpiredCookie();
        mCookieSyncManager.sync();

    }
}
