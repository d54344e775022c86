package com.drarivik.browser.content.widget.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.drarivik.browser.utils.BrowserUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Url helpers of the address bar, suggestions, history and downloads: fixing typed input into a
 * loadable url, the forms used for comparison and display, and file names for downloads.
 */
public class UrlUtils {

    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):");
    private static final Pattern DISPOSITION = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Trims the input and lowercases the scheme. Input without a scheme gets "http://":
     * "Example.com" gives "http://Example.com", "HTTPS://a.b" gives "https://a.b".
     */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        if (result.length() == 0) {
            return result;
        }
        Matcher m = SCHEME.matcher(result);
        if (m.find() && !isHostWithPort(result, m.group(1))) {
            String scheme = m.group(1);
            return scheme.toLowerCase(Locale.ENGLISH) + result.substring(scheme.length());
        }
        return "http://" + result;
    }

    // "example.com:8080/x" reads like scheme "example.com": a port after the colon is no scheme.
    private static boolean isHostWithPort(String url, String scheme) {
        int start = scheme.length() + 1;
        return url.length() > start && Character.isDigit(url.charAt(start));
    }

    /**
     * The form urls are stored and compared in: fixed, and without one trailing slash.
     * "example.com/" gives "http://example.com". Null or blank gives null.
     */
    public static String normalizeUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        String result = fixUrl(url);
        if (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The address bar text as it compares with a page title: trimmed, null for null.
     */
    public static String normalizeDisplayText(String text) {
        if (text == null) {
            return null;
        }
        return text.trim();
    }

    /**
     * The url shown under a suggestion: without scheme, "www." and one trailing slash.
     * "https://www.example.com/" gives "example.com".
     */
    public static String simplifyUrl(String url) {
        String result = stripWww(url);
        if (result != null && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static boolean hasWhitespace(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether typed text reads as a url rather than search words: it has no space and either a
     * scheme or a dot. "goo" and "news today" are queries, "goo.gl" and "about:blank" are urls.
     */
    public static boolean isUrlQuery(String query) {
        if (TextUtils.isEmpty(query) || hasWhitespace(query.trim())) {
            return false;
        }
        return query.contains(".") || SCHEME.matcher(query).find() && query.contains(":/")
                || query.startsWith("about:");
    }

    /**
     * Whether the text is a web address that can be loaded as typed.
     */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String t = text.trim();
        return URLUtil.isValidUrl(t) && t.contains(".") || Patterns.WEB_URL.matcher(t).matches();
    }

    /**
     * Drops the scheme: "http://a.com/x" gives "a.com/x". Null for null.
     */
    public static String stripScheme(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("://");
        return index >= 0 ? url.substring(index + 3) : url;
    }

    /**
     * Drops the scheme and a leading "www.": "https://www.a.com" gives "a.com". Null for null.
     */
    public static String stripWww(String url) {
        String result = stripScheme(url);
        if (result != null && result.regionMatches(true, 0, "www.", 0, 4)) {
            result = result.substring(4);
        }
        return result;
    }

    /**
     * Escapes the LIKE wildcards of the query with '\', for a LIKE ... ESCAPE '\' prefix match.
     */
    public static String buildLikePrefix(String query) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (c == '%' || c == '_' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The host of the url, without "www.": "http://www.a.com/x" gives "a.com". Null when the url
     * has none.
     */
    public static String extractHost(String url) {
        String host = getHost(url);
        if (host != null && host.regionMatches(true, 0, "www.", 0, 4)) {
            host = host.substring(4);
        }
        return host;
    }

    /**
     * The domain of the url as typed or stored, with or without a scheme: "a.com/x" and
     * "http://a.com:80/x" both give "a.com".
     */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return getHost(url.contains("://") ? url : "http://" + url.trim());
    }

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url.trim()).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file name given by an "attachment; filename=..." header, or null.
     */
    public static String parseDisposition(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher m = DISPOSITION.matcher(contentDisposition.trim());
        if (m.find()) {
            return m.group(2);
        }
        return null;
    }

    /**
     * The file name a download is saved under, from the header, the url and the mime type. With
     * decode set, escapes in the name are decoded ("a%20b.mp4" gives "a b.mp4").
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType,
            boolean decode) {
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (decode && name != null) {
            name = Uri.decode(name);
        }
        return name;
    }

    /** The stored form of a url, as normalizeUrl gives it. */
    public static String normalize(String url) {
        return normalizeUrl(url);
    }

    /**
     * 0 for search words, 1 for text with a scheme ("about:blank", "ftp://a"), 2 for a bare
     * address ("a.com/x").
     */
    public static int getUrlType(String text) {
        if (TextUtils.isEmpty(text) || hasWhitespace(text.trim())) {
            return 0;
        }
        String t = text.trim();
        Matcher m = SCHEME.matcher(t);
        if (m.find() && !isHostWithPort(t, m.group(1)) && (t.contains(":/") || t.startsWith("about:")
                || t.startsWith("javascript:") || t.startsWith("data:"))) {
            return 1;
        }
        return isUrlQuery(t) ? 2 : 0;
    }

    /** Opens the url in the browser. */
    public static void openUrl(Context context, String url) {
        BrowserUtils.loadUrl(context, url, "_load_url_from_kbrowser_");
    }

    /** The extension of the file the url names, lower case, or "" when it has none. */
    public static String getFileExtension(String url) {
        String ext = url == null ? "" : MimeTypeMap.getFileExtensionFromUrl(url);
        return ext == null ? "" : ext.toLowerCase(Locale.ENGLISH);
    }

    /** The search words of a search engine's result url ("q", "query", "p", "wd" or "text"), or null. */
    public static String extractKeyword(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            for (String key : new String[]{"q", "query", "p", "wd", "text"}) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (UnsupportedOperationException e) {
            // not a hierarchical url
        }
        return null;
    }
}
