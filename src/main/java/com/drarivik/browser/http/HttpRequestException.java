package com.drarivik.browser.http;

public class HttpRequestException extends HttpException {

    private static final long serialVersionUID = 7647139445058291438L;

    /**
     * Generic constructor for creating an instance.
     * 
     * @param msg The shortened message for the exception.
     */
    public HttpRequestException(String msg) {
        // Keeps only the message; no cause or status code is stored.
        super(msg);
    }
}
