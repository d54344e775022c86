/*
 * Web engine backend contract: initialize takes a context and a night-mode flag and reports
 * success. The backend also hands out the web view factory, data clearing, cookie and icon
 * services, and takes defaults for image loading, password saving and multiple windows.
 */
package com.drarivik.browser.core.apis;

import android.content.Context;

public interface ICoreEnv {

    public boolean initialize(Context context, boolean isNightMode);

    public IKWebViewFactory getWebViewFactory();
    
    public IKWebViewDataClear getWebViewDataClear(Context context);

    public IKCookieManager getCookieManager();

    public IKWebIconDatabase getWebIconDatabase();

    public void setLoadImagesAutomatically(final boolean load);
    
    public void setSavePassword(final boolean save);

    public void setSupportMultiWindows(final boolean support);
}
