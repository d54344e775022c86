package com.drarivik.browser.utils;

import java.util.regex.Pattern;

/**
 * Shapes of typed input that count as an address rather than search words.
 */
public class UrlPatterns {
    /** A host name or IPv4 address, with an optional port: "localhost", "my-box.lan:8080", "10.0.0.1". */
    public static final Pattern HOST_PATTERN = Pattern.compile(
            "^(localhost|[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)+|\\d{1,3}(\\.\\d{1,3}){3})(:\\d{1,5})?$",
            Pattern.CASE_INSENSITIVE);

    /** A url with a scheme, or a host followed by a path: "ftp://a/b", "about:blank", "a.b/c?d". */
    public static final Pattern URL_PATTERN = Pattern.compile(
            "^([a-z][a-z0-9+.-]*://\\S+|(about|file|data|javascript):\\S*|[a-z0-9-]+(\\.[a-z0-9-]+)+(:\\d{1,5})?(/\\S*)?)$",
            Pattern.CASE_INSENSITIVE);
}
