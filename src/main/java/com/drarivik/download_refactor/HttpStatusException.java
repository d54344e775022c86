/*
 * Checked exception pairing a message or cause with a numeric status code, read back through
 * getStatusCode. throwForStatus turns an unhandled HTTP response into this exception. It keeps
 * real 4xx and 5xx codes and replaces all others with the download status for an unhandled
 * redirect (493) or an unhandled HTTP code (494).
 */
package com.drarivik.download_refactor;

/**
 * Exception from HTTP response with a code errorCode and a message.
 */
class HttpStatusException extends Exception {
    private static final long serialVersionUID = 4872248665642045357L;
    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpStatusException(int statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }

    public HttpStatusException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Throws an exception for the given unhandled HTTP status code and reason phrase.
     */
    public static HttpStatusException throwForStatus(int statusCode, String reasonPhrase)
            throws HttpStatusException {
        // Despite its return type, it always throws. For example, 404 stays 404, 302 becomes 493,
        // and 200 or 600 becomes 494.
        final String message = "Unhandled HTTP response: " + statusCode + " "
                + reasonPhrase;
        if (statusCode >= 400 && statusCode < 600) {
            throw new HttpStatusException(statusCode, message);
        } else if (statusCode >= 300 && statusCode < 400) {
            throw new HttpStatusException(493, message);
        } else {
            throw new HttpStatusException(
                    494, message);
        }
    }
}
