/*
 * Static front for event reporting through CMAgent. Every report is skipped unless the privacy
 * policy preference allows it. init must be called with a context before reports are sent.
 */
package com.drarivik.browser;

import android.content.Context;

import com.cmcm.report.EventReporter;
import com.cmcm.agent.DefaultAgentConfig;
import com.cmcm.agent.CMAgent;
import com.drarivik.browser.android.device.BrowserPrefs;

import java.util.Map;

public class ReportHelper {

    public static void reportEvent(String event, Map<String, String> map) {
        if (!BrowserPrefs.getInstance(KApplication.getInstance())
                .isPolicyGdprEnable()) {
            return;
        }
        // Adds a version entry only to "cmbrowser_setting" events, changing the caller's map. A
        // null map is passed on unchanged.
        if ("cmbrowser_setting".equals(event) && null != map) {
            map.put("version", "1");
        }

        // "cmbrowser_active" also triggers the daily-active report before the normal event goes
        // out.
        if ("cmbrowser_active".equals(event)) {
            EventReporter.reportDailyActive();
        }
        CMAgent.report(event, map, false);
    }

    /**
     * Same as reportEvent except that it adds no version entry and lets the caller ask for
     * immediate sending.
     */
    public static void reportEventWithOption(String event,
            Map<String, String> map, boolean instantReport) {
        if (!BrowserPrefs.getInstance(KApplication.getInstance())
                .isPolicyGdprEnable()) {
            return;
        }
        if ("cmbrowser_active".equals(event)) {
            EventReporter.reportDailyActive();
        }
        CMAgent.report(event, map, instantReport);
    }

    public static void reportBehavior(String event, Map<String, String> map) {
        reportEvent(event, map);
    }

    public static void init(Context ctx){
        DefaultAgentConfig appInfo = new DefaultAgentConfig(ctx);
        CMAgent.init(appInfo);
    }
}
