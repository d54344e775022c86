package com.cmcm.cmadsdk.adsdk;

/**
 * Why an ad SDK request failed: a fixed code and message, plus the exception behind it. The shared
 * constants stay unchanged; withMessage and withCause give a copy.
 */
public class AdError {
    public static final AdError NETWORK_URL_ERROR = new AdError(20001, "empty url");
    public static final AdError NETWORK_RESPONSE_ERROR = new AdError(20002, "bad response code");
    public static final AdError NETWORK_TIMEOUT_ERROR = new AdError(20003, "timeout");
    public static final AdError NETWORK_ENCODING_ERROR = new AdError(20004, "encoding error");
    public static final AdError NETWORK_PROTOCOL_ERROR = new AdError(20005, "protocol error");
    public static final AdError NETWORK_REDIRECT_ERROR = new AdError(20006, "redirect error");
    public static final AdError NETWORK_OTHER_ERROR = new AdError(20007, "network error");

    private final int code;
    private final String message;
    private final Throwable cause;

    private AdError(int code, String message) {
        this(code, message, null);
    }

    private AdError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public AdError withMessage(String message) {
        return new AdError(code, message, cause);
    }

    public AdError withCause(Throwable cause) {
        return new AdError(code, message, cause);
    }
}
