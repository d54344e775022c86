/*
 * Implements the bridge handler without effect: handleJs2Java returns null for every call and
 * report does nothing.
 */
package com.drarivik.browser.webui_interface;

import android.webkit.JavascriptInterface;

import com.drarivik.browser.core.glue.IKJs2JavaHandler;

/**
 * 上报统计
 */
public class StatisiticsJavaInterface implements IKJs2JavaHandler {

    @Override
    public String handleJs2Java(Object meg, String func) {
        return null;
    }

    @JavascriptInterface
    public void report(String kv, String callId, String trackOpt) {
    }
}
