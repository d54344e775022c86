/*
 * An HttpException that also keeps the HTTP status code passed to its constructor.
 */
package com.drarivik.browser.http;

public class HttpStatusException extends HttpException {

    private static final long serialVersionUID = 5534878268376282140L;
    private int statusCode;
    public HttpStatusException(int statusCode, String detailMessage) {
        super(detailMessage);
        this.statusCode = statusCode;
    }
}
