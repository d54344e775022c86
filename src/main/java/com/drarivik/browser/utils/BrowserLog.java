/*
 * Wraps android.util.Log with one process-wide minimum level. Each call logs only when logLevel is
 * at or below that call's severity, and it prefixes the tag with "KBrowser: ". It returns the
 * platform call's result, or 0 when the call is suppressed. The level starts at VERBOSE and is
 * replaced from AppEnvironment when the class is first loaded; setLogLevel can change it at any
 * time after that.
 */
package com.drarivik.browser.utils;

import android.util.Log;

import com.drarivik.browser.env.AppEnvironment;

public class BrowserLog {
    /**
     * Holds a Log priority constant, where lower values let more through: INFO suppresses debug
     * and verbose calls but keeps info, warn and error.
     */
    private static int logLevel = Log.VERBOSE;

    static {
        // Runs once at class initialization, so the environment's level overrides the VERBOSE
        // default before any logging method can run.
        setLogLevel(AppEnvironment.getLogLevel());
    }

    public static void setLogLevel(int newLevel) {
        logLevel = newLevel;
    }

    public static int debug(String tag, String msg) {
        int r = 0;
        // Example: with logLevel WARN (5), the check 5 <= DEBUG (3) fails and 0 is returned
        // without logging.
        if (logLevel <= Log.DEBUG) {
            // A null message is swapped for an empty string before it reaches Log.
            if (msg == null) {
                msg = "";
            }
            r = Log.d("KBrowser: " + tag, msg);
        }
        return r;
    }

    public static int debug(String tag, String msg, Throwable ex) {
        int r = 0;
        if (logLevel <= Log.DEBUG) {
            if (msg == null) {
                msg = "";
            }
            r = Log.d("KBrowser: " + tag, msg, ex);
        }
        return r;
    }

    public static int debug(String tag, String formatString, Object... args) {
        int r = 0;
        if (logLevel <= Log.DEBUG) {
            // Formatting happens only after the level check, so suppressed calls skip
            // String.format; unlike the plain overloads, no null substitution is done here.
            String msg = String.format(formatString, args);
            r = Log.d("KBrowser: " + tag, msg);
        }
        return r;
    }

    /**
     * The exception comes before the message here, in the reverse order of the Throwable overload
     * below.
     */
    public static int error(String tag, Exception ex, String msg) {
        int r = 0;
        if (logLevel <= Log.ERROR) {
            if (msg == null) {
                msg = "";
            }
            r = Log.e("KBrowser: " + tag, msg, ex);
        }
        return r;
    }

    public static int error(String tag, String msg) {
        int r = 0;
        if (logLevel <= Log.ERROR) {
            if (msg == null) {
                msg = "";
            }
            r = Log.e("KBrowser: " + tag, msg);
        }
        return r;
    }

    public static int error(String tag, String formatString, Object... args) {
        int r = 0;
        if (logLevel <= Log.ERROR) {
            String msg = String.format(formatString, args);
            r = Log.e("KBrowser: " + tag, msg);
        }
        return r;
    }

    public static int error(String tag, String msg, Throwable ex) {
        int r = 0;
        if (logLevel <= Log.ERROR) {
            if (msg == null) {
                msg = "";
            }
            r = Log.e("KBrowser: " + tag, msg, ex);
        }
        return r;
    }

    public static int info(String tag, String msg) {
        int r = 0;
        if (logLevel <= Log.INFO) {
            if (msg == null) {
                msg = "";
            }
            r = Log.i("KBrowser: " + tag, msg);
        }
        return r;
    }

    public static int info(String tag, String formatString, Object... args) {
        int r = 0;
        if (logLevel <= Log.INFO) {
            String msg = String.format(formatString, args);
            r = Log.i("KBrowser: " + tag, msg);
        }
        return r;
    }

    public static int warn(String tag, String msg) {
        int r = 0;
        if (logLevel <= Log.WARN) {
            if (msg == null) {
                msg = "";
            }
            r = Log.w("KBrowser: " + tag, msg);
        }
        return r;
    }

    public static int warn(String tag, String formatString, Object... args) {
        int r = 0;
        if (logLevel <= Log.WARN) {
            String msg = String.format(formatString, args);
            r = Log.w("KBrowser: " + tag, msg);
        }
        return r;
    }

    public static int warn(String tag, String msg, Throwable ex) {
        int r = 0;
        if (logLevel <= Log.WARN) {
            if (msg == null) {
                msg = "";
            }
            r = Log.w("KBrowser: " + tag, msg, ex);
        }
        return r;
    }

    public static int verbose(String tag, String msg) {
        int r = 0;
        if (logLevel <= Log.VERBOSE) {
            if (msg == null) {
                msg = "";
            }
            r = Log.v("KBrowser: " + tag, msg);
        }
        return r;
    }

    /**
     * Lets callers skip building costly verbose messages; it is true only when the level is
     * VERBOSE or lower.
     */
    public static boolean isVerboseEnabled() {
        return (logLevel <= Log.VERBOSE);
    }
}
