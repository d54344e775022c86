package com.drarivik.browser.utils;

/**
 * Short names for the browser's log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        BrowserLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        BrowserLog.info(tag, msg);
    }

    public static void info(String tag, String format, Object... args) {
        BrowserLog.info(tag, format, args);
    }

    public static void error(String tag, String msg) {
        BrowserLog.error(tag, msg);
    }
}
