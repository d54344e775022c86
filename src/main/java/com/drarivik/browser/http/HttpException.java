/*
 * Base checked exception of this package; HttpManager workers catch it to decide retries and
 * errors.
 */
package com.drarivik.browser.http;

public class HttpException extends Exception {
    private static final long serialVersionUID = 4619079551592196841L;

    public HttpException() {
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

}
