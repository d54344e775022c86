/*
 * Sends notification-bar events to "cmbrowser_notification_bar" with notification, types and
 * action codes. One method takes all three values. The other fixes notification and types at 1 and
 * takes only the action.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 通知栏表格数据统计
 * 
 */
public class NotificationBarReport {

    /**
     * The three ints are sent unchanged as decimal text in the fields "notification", "types" and
     * "action".
     */
    public static void reportNotificationBar(int pNotification, int pTypes, int pAction) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("notification", String.valueOf(pNotification));
        params.put("types", String.valueOf(pTypes));
        params.put("action", String.valueOf(pAction));
        ReportHelper.reportEvent(CMBrowser_notification_bar, params);
    }

    /**
     * Shortcut that fills notification and types with the constants below, both 1.
     */
    public static void reportNotificationBarAction(int pAction) {
        reportNotificationBar(NOTIFICATION_BAR_VERSION, NOTIFICATION_BAR_TYPES_ICON, pAction);
    }

    private static final String CMBrowser_notification_bar = "cmbrowser_notification_bar";
    public static final int NOTIFICATION_BAR_VERSION = 1;
    public static final int NOTIFICATION_BAR_TYPES_ICON = 1;
}
