/*
 * Debug logging wrapper whose level is fixed at class load; with enabled false it is 65535, above
 * Log.DEBUG, so debug returns 0 without logging.
 */
package com.cmcm.horoscope.commonutils;

import android.util.Log;

public class Logger {
    public static boolean enabled = false;

    private static int level = enabled ? Log.DEBUG : 65535;

    private static long lastLogTime = -1L;

    public static int debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            String _msg = (msg == null) ? "" : msg;
            return Log.d("CMKeyboard: " + tag, _msg);
        } else return 0;
    }
}
