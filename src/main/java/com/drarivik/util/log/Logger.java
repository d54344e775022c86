/*
 * Filters Android log calls by a level taken from AppEnvironment when the class loads, which
 * setLogLevel can change later. Each method writes through android.util.Log only when its level is
 * at or above logLevel, and otherwise returns 0. The levels follow Log's order VERBOSE < DEBUG <
 * INFO < WARN < ERROR; with INFO set, for example, debug returns 0 while error writes.
 */
package com.drarivik.util.log;

import android.util.Log;

import com.drarivik.browser.env.AppEnvironment;

public class Logger {
    
    private static int logLevel = Log.VERBOSE;

    /**
     * Whether debug lines are written at the current level; callers check it before building a
     * costly message.
     */
    public static boolean DEBUG = true;
    
    static {
        setLogLevel(AppEnvironment.getLogLevel() );
    }
    
    public static void setLogLevel(int level)
    {
        logLevel = level;
        // Keeps DEBUG in step with the level; for example, level INFO sets it to false.
        DEBUG = level <= Log.DEBUG;
    }
    
    public static int error(String tag, String msg)
    {
        if(logLevel <= Log.ERROR)
        {
            return Log.e(tag, msg);
        }
        else
        {
            return 0;
        }
    }
    
    public static int debug(String tag, String msg)
    {
        if(logLevel <= Log.DEBUG)
        {
            return Log.d(tag, msg);
        }
        
        // Returns 0 when filtered; otherwise the result of Log.d.
        return 0;
    }

    public static int log(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int e(String tag, String msg) {
        return error(tag, msg);
    }

    public static int verbose(String tag, String msg) {
        return logLevel <= Log.VERBOSE ? Log.v(tag, msg) : 0;
    }

    public static int info(String tag, String msg) {
        return logLevel <= Log.INFO ? Log.i(tag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return info(tag, msg);
    }

    public static int w(String tag, String msg) {
        return logLevel <= Log.WARN ? Log.w(tag, msg) : 0;
    }

    public static int log(String tag, String msg, Throwable tr) {
        return logLevel <= Log.DEBUG ? Log.d(tag, msg, tr) : 0;
    }

    public static int info(String tag, String format, Object... args) {
        // String.format runs only when INFO passes, because the conditional evaluates only one
        // branch.
        return logLevel <= Log.INFO ? Log.i(tag, String.format(format, args)) : 0;
    }
}
