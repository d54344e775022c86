/*
 * Hands out the application context held by BrowserEngine, and offers a helper that always returns
 * null.
 */
package com.drarivik.duba.ibattery.context;

import android.content.Context;

import com.drarivik.browser.BrowserEngine;

public class ContextProvider {

    public static Context getAppContext() {
        return BrowserEngine.getAppContext();
    }

    public static String getNullString() {
        return null;
    }

}
