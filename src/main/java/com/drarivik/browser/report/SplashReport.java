/*
 * Times the splash screen and sends the results to "cmbrowser_splashscreen". Static start and end
 * timestamps link three events. START_CREATE begins the timing. END_GETBITMAP records when the
 * image finished loading. END_CREATE reports the total time and the gap since the image loaded,
 * and it is sent at most once per process.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 开屏广告数据统计
 * 
 */
public class SplashReport {

    /**
     * 0 means START_CREATE has not happened yet; both timestamps are System.currentTimeMillis
     * values.
     */
    private static long startTime = 0;
    private static long endTime = 0;
    /**
     * Set by the first END_CREATE that gets past the start check and never cleared, so later
     * END_CREATE calls are dropped.
     */
    private static boolean reported = false;
    /**
     * Origin flag from the latest START_CREATE; it decides the "source" field of every later
     * event.
     */
    private static boolean fromSource = false;

    public static void reportSplashscreen(int action, boolean pFromSource) {

        // 尚未开始时不上报结束事件
        if (startTime == 0 && (action == END_CREATE || action == END_GETBITMAP)) {
            return;
        }

        String reserved1 = "";
        String reserved2 = "";

        // Any action other than the three constants is still sent, with both reserve fields empty.
        if (action == START_CREATE) {
            startTime = System.currentTimeMillis();
            fromSource = pFromSource;
        } else if (action == END_CREATE) {
            if (reported) {
                return;
            } else {
                reported = true;
            }
            // Example: start at t=1000, image loaded at t=1300, END_CREATE at t=1500 gives
            // reserve1 "500" and reserve2 "200". If no image event came first, endTime is still 0
            // and reserve2 holds the raw current time.
            long nowTime = System.currentTimeMillis();
            reserved1 = String.valueOf(nowTime - startTime);
            reserved2 = String.valueOf(nowTime - endTime);
        } else if (action == END_GETBITMAP) {
            // Time from start to image load; endTime also stores this moment for the reserve2 gap
            // in END_CREATE.
            reserved1 = String.valueOf(System.currentTimeMillis() - startTime);
            endTime = System.currentTimeMillis();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        // "1" when the latest START_CREATE passed true, otherwise "2", including before any start
        // event.
        params.put("source", fromSource ? "1" : "2");
        params.put("method", "");
        params.put("reserve1", reserved1);
        params.put("reserve2", reserved2);
        params.put("version", "1");

        ReportHelper.reportEvent(CMBrowser_splashscreen, params);

    }

    private static final String CMBrowser_splashscreen = "cmbrowser_splashscreen";

    public static final int START_CREATE = 1; // 单次启动页开始onCreate
    public static final int END_CREATE = 6; // 单次启动页结束onCreate：reserve1 = 结束创建时间 - 开始创建时间
    public static final int END_GETBITMAP = 7; // 图片加载结束：reserve1 = 结束加载图片时间 -
                                               // 开始创建时间
}
