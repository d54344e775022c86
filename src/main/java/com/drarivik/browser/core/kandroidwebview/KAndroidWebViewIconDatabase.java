/*
 * Wraps the platform WebIconDatabase singleton behind IKWebIconDatabase as one lazily created
 * instance. Open, close, retain, release and removal calls go straight to the platform database.
 * Icon requests wrap the caller's IconListener in a KAndroidIconListener. The last wrapper is
 * cached separately for single and bulk requests, so repeated requests with the same listener
 * reuse one wrapper.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import com.drarivik.browser.core.apis.IKWebIconDatabase;

class KAndroidWebViewIconDatabase implements IKWebIconDatabase {

    private WebIconDatabase mWebIconDatabase = null;
    /**
     * Last wrapper passed to requestIconForPageUrl; read and replaced only under mListenerLock.
     */
    private KAndroidIconListener mListener = null;
    /**
     * Last wrapper passed to bulkRequestIconForPageUrl; read and replaced only under
     * mbulkListenerLock.
     */
    private KAndroidIconListener mbulkListener = null;
    private final Object mListenerLock = new Object();
    private final Object mbulkListenerLock = new Object();
    private static KAndroidWebViewIconDatabase sRef = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized KAndroidWebViewIconDatabase getInstance() {
        if (sRef == null) {
            sRef = new KAndroidWebViewIconDatabase();
        }
        return sRef;
    }

    KAndroidWebViewIconDatabase() {
        mWebIconDatabase = WebIconDatabase.getInstance();
    }

    @Override
    public void open(String path) {
        mWebIconDatabase.open(path);
    }

    @Override
    public void close() {
        mWebIconDatabase.close();
    }

    @Override
    public void removeAllIcons() {
        mWebIconDatabase.removeAllIcons();
    }

    public void requestIconForPageUrl(String url, IconListener listener) {
        // A null listener makes the call do nothing, so no icon is requested.
        if (null != listener) {
            KAndroidIconListener iconListener;
            synchronized (mListenerLock) {
                // Listeners are compared by identity. A different listener replaces the cached
                // wrapper, and the lock is released before the platform request runs.
                if (mListener != null && mListener.getIconListener() == listener) {
                    iconListener = mListener;
                } else {
                    iconListener = new KAndroidIconListener(listener);
                    mListener = iconListener;
                }
            }
            mWebIconDatabase.requestIconForPageUrl(url, iconListener);
        }

    }
    
	public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
    	if (null != listener) {
            KAndroidIconListener iconListener;
            synchronized (mbulkListenerLock) {
                // Follows the same reuse rule as the single request, but with its own cache and
                // lock, so the two kinds never replace each other's wrapper.
                if (mbulkListener != null && mbulkListener.getIconListener() == listener) {
                    iconListener = mbulkListener;
                } else {
                    iconListener = new KAndroidIconListener(listener);
                	mbulkListener = iconListener;
                }
            }
            mWebIconDatabase.bulkRequestIconForPageUrl(cr, where, iconListener);
        }

	}

    @Override
    public void retainIconForPageUrl(String url) {
        mWebIconDatabase.retainIconForPageUrl(url);
    }

    @Override
    public void releaseIconForPageUrl(String url) {
        mWebIconDatabase.releaseIconForPageUrl(url);
    }
}
