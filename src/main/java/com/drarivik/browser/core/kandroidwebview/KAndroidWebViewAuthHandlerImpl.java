/*
 * Gives a platform HttpAuthHandler the IKHttpAuthHandler interface by passing proceed and cancel
 * straight through to it.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.webkit.HttpAuthHandler;

import com.drarivik.browser.core.apis.IKHttpAuthHandler;

class KAndroidWebViewAuthHandlerImpl implements IKHttpAuthHandler {
    
    private HttpAuthHandler mHandler;

    public KAndroidWebViewAuthHandlerImpl(HttpAuthHandler handler) {
        this.mHandler = handler;
    }

    @Override
    public void proceed(String username, String password) {
        this.mHandler.proceed(username, password);
    }

    @Override
    public void cancel() {
        this.mHandler.cancel();
    }
}
