/*
 * A checked HttpException that carries only a detail message and adds no state.
 */
package com.drarivik.browser.http;

public class HttpErrorException extends HttpException {

    private static final long serialVersionUID = 7647139445058291438L;

    public HttpErrorException(String detailMessage) {
        super(detailMessage);
    }
}
