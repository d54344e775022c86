package com.cmcm.onews.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * Turns the exception of a failed request into the error code that the SDK listener reports.
 * A request that failed without an exception (a non-200 status) gives 0.
 */
public class ErrorTranslator {
    public static final int NONE = 0;
    public static final int TIMEOUT = 1;
    public static final int UNKNOWN_HOST = 2;
    public static final int CONNECT = 3;
    public static final int IO = 4;
    public static final int PARSE = 5;
    public static final int OTHER = 6;

    public static int translate(Exception e) {
        if (e == null) {
            return NONE;
        } else if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        } else if (e instanceof ConnectException) {
            return CONNECT;
        } else if (e instanceof IOException) {
            return IO;
        } else if (e instanceof JSONException) {
            return PARSE;
        }
        return OTHER;
    }
}
