/*
 * Reads the web-app icon script from provider and gives it to callback; both fields must be set
 * before run.
 */
package com.drarivik.browser.data_manage.provider.wabapp_icon;

class JsReadyRunnable implements Runnable {

    WebAppIconProvider provider;
    WebAppIconProvider.GetJsCallback callback;

    @Override
    public void run() {
        final String js = provider.getWebAppIconJs();
        callback.onJsReady(js);
    }
}
