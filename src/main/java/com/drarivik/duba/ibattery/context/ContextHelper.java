/*
 * Static accessors: the application Context comes from BrowserEngine, and getDefaultName always
 * returns null.
 */
package com.drarivik.duba.ibattery.context;

import android.content.Context;

import com.drarivik.browser.BrowserEngine;

public class ContextHelper{
    public static Context getContext() {
        return BrowserEngine.getAppContext();
    }
    public static String getDefaultName() {
        return null;
    }
}
