/*
 * Builds the authentication headers for a request: a channel name, the request time in seconds,
 * and a key taken from an HMAC-SHA1 of that time joined with the signed text. The signed text
 * arrives as the constructor's secret argument, which SigningInterceptor fills with the request
 * body. Headers come back in insertion order because of the LinkedHashMap.
 */
package com.cmcm.horoscope.http;

import android.util.Log;

import com.drarivik.logging.DebugLog;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {
    /**
     * Read once at class load; it only gates the Log.d lines.
     */
    private static final boolean DEBUG = DebugLog.debugEnabled;

    private String secret;
    private long timestamp;

    /**
     * Returns a new signer to calculate a signature.
     */

    public static RequestSigner of(String secret, long timestamp) {
        return new RequestSigner(secret, timestamp);
    }

    private RequestSigner(String secret, long timestamp) {
        this.secret = secret;
        this.timestamp = timestamp;
    }

    /**
     * Returns the signing result.
     */
    public Map<String, String> buildHeaders() {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // Milliseconds become whole seconds by truncation, so 123456789999 gives 123456789; the
        // same value goes into the header and into the HMAC input.
        long timestamp = this.timestamp / 1000;
        headers.put("X-Channel", "CM_HOROSCOPE");
        headers.put("X-RequestTime", Long.toString(timestamp));
        headers.put("X-AuthKey", computeAuthKey(/*key*/ "YOUR_HMAC_KEY", timestamp, secret));
        return headers;
    }

    private static String computeAuthKey(String key, long timestamp, String message) {
        // Seconds come first, then the text: 123456789 and {"a":1} give 123456789{"a":1}, and trim
        // drops whitespace at either end.
        message = (timestamp + message).trim();
        String token = "";
        try {
            token = hmacSha1(message, key);
        } catch (Exception e) {
            if (DEBUG) {
                Log.d("ServerAuth", "error : " + e.getLocalizedMessage());
            }
        }
        if (DEBUG) {
            Log.d("ServerAuth", "hmac : " + token);
        }
        // SHA-1 yields 20 bytes, or 40 hex digits; substring(6, 38) keeps the 32 digits at indexes
        // 6 through 37.
        return token == null ? "" : token.substring(6, 38);
    }

    private static String hmacSha1(String message, String key) {
        String res = "";
        try {
            // getBytes uses the platform default charset for both key and message.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(message.getBytes());
            res = toHex(rawHmac);
        } catch (Throwable throwable) {
            // Rethrows any failure from key setup or MAC computation without declaring it; the
            // return below is only there for the compiler.
            sneakyThrow(throwable);
            return null;
        }
        return res;
    }

    private static String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits of its unsigned value, so -1 prints as ff
            // and 10 as 0a.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable _t) throws T {
        throw (T) _t;
    }
}
