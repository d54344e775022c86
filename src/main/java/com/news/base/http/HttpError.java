package com.news.base.http;

/**
 * Why a request failed: the HTTP status (0 when no response came) and the cause, if any.
 */
public class HttpError extends Exception {
    private final int statusCode;

    public HttpError(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
