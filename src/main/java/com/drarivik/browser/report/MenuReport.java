/*
 * Sends custom-menu events to "cmbrowser_menu" at version 5. setShareApp and setFromSource store
 * one-shot values that the next reportMenu call reads and then resets. To be picked up, they have
 * to be set before that call. The "page" field comes from whether the browser controller is on the
 * home page at report time.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.MainController;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.screen.BrowserActivity;

import java.util.HashMap;

/**
 * Custom menu操作上报
 * 
 */
public class MenuReport {

    /**
     * One-shot share target: read by the next reportMenu and then reset to "".
     */
    private static String shareApp = "";
    /**
     * One-shot origin code: sent only with action 1, and reset to -1 after every report.
     */
    private static int fromSource = -1;
    /**
     * Page codes for the "page" field; non-final, so any code may reassign them.
     */
    public static int PAGE_MAIN = 1;
    public static int PAGE_OTHER = 2;

    public static void setShareApp(String shareApp) {
        MenuReport.shareApp = shareApp;
    }

    public static void setFromSource(int source) {
        fromSource = source;
    }

    public static void reportMenu(int action, int sharemode, String shareurl) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        // If the activity or its controller is unavailable, isMainPage returns true and the page
        // is reported as PAGE_MAIN.
        params.put("page", String.valueOf(isMainPage() ? PAGE_MAIN : PAGE_OTHER));
        params.put("version", String.valueOf(CMBrowser_menu_version));
        params.put("share_app", shareApp);
        params.put("share_mode", String.valueOf(sharemode));
        params.put("share_url", shareurl);
        // Every action other than 1 sends "0" here, whatever setFromSource stored.
        params.put("isfrom", String.valueOf(action == 1 ? fromSource : 0));
        ReportHelper.reportEvent(CMBrowser_menu, params);
        // Both values are reset even when they were not used, so a value set before a non-share
        // action is lost.
        shareApp = "";
        fromSource = -1;
    }

    /**
     * -1 means no menu action was chosen, and nothing is sent; any other value is reported with
     * share mode 0 and an empty share URL.
     */
    public static void reportMenuIfSet(int typeMenu) {
        if (typeMenu != -1) {
            reportMenu(typeMenu, 0, "");
        }
    }

    private static boolean isMainPage() {
        if (BrowserActivity.getInstance() != null) {
            MainController mController = BrowserActivity.getInstance().getController();
            if (mController != null) {
                return mController.isCurrentHomePage();
            }
        }
        return true;
    }

    private static final String CMBrowser_menu = "cmbrowser_menu";

    private static final int CMBrowser_menu_version = 5;

}
