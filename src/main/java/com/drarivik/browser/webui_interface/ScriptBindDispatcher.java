/*
 * Ties a KWebView's page events to the icon bridge. registerJavaScript adds a
 * WebAppIconJavaInterface under INTERFACE_NAME, and onPageFinished injects the icon script in
 * page-finished mode. Both return at once for a null view; onPageStarted only logs.
 */
package com.drarivik.browser.webui_interface;

import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.utils.BrowserLog;

public class ScriptBindDispatcher {

    private static String logTag  = "ScriptBindDispatch";

    public static void registerJavaScript(KWebView view){
        if (view == null) return;
        BrowserLog.info(logTag, "onRegisiterJavaScript");
        view.addJsInterface(new WebAppIconJavaInterface(view.getContext(), view), WebAppIconJavaInterface.INTERFACE_NAME,
                WebAppIconJavaInterface.INTERFACE_NAME);
    }

    public static void onPageStarted(KWebView view){
        BrowserLog.info(logTag, "onPageStarted");
    }

    public static void onPageFinished(KWebView view){
        if (view == null) return;
        BrowserLog.info(logTag, "onPageFinished");
        WebAppIconJavaInterface.injectLoadWebAppIcon(view, WebAppIconJavaInterface.RUN_AT_ON_PAGE_FINISHED);
    }

}
