package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The address bar's download button and the tip beside it.
 */
public class ReportEvents {
    public static final int TIP_AUTO_DISMISS = 1;
    public static final int TIP_CLICK = 2;
    public static final int TIP_CLICK_SHOW = 3;
    public static final int TIP_CLOSE = 4;
    public static final int TIP_CLOSE_CLICK = 5;
    public static final int TIP_DISMISS_EARLY = 6;
    public static final int DOWNLOAD_CLICK = 7;
    public static final int DOWNLOAD_CLOSE = 8;
    public static final int VIDEO_DOWNLOAD_SHOWN = 9;
    public static final int VIDEO_TIP_AUTO_SHOW = 10;
    public static final int YOUTUBE_DOWNLOAD_SHOWN = 11;

    public static void report(int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_download_tip", params);
    }
}
