package com.drarivik.common.log;

import com.drarivik.util.log.Logger;

/**
 * Logs a caught error at the error level.
 */
public class ErrorLogger {

    public static void log(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
