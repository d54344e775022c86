package com.drarivik.download_refactor.handler;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server what an address holds (HEAD request, redirects followed) before a download is
 * offered. The answer comes on the main thread; a failed request gives no answer.
 */
public class FetchUrlMimeType {

    public interface Callback {
        void cb(String url, String mimeType, String contentDisposition, long contentLength);
    }

    public static void fetch(final String url, final String cookies, final String userAgent,
            final String referer, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    if (!TextUtils.isEmpty(cookies)) {
                        conn.setRequestProperty("Cookie", cookies);
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        conn.setRequestProperty("User-Agent", userAgent);
                    }
                    if (!TextUtils.isEmpty(referer)) {
                        conn.setRequestProperty("Referer", referer);
                    }
                    if (conn.getResponseCode() >= 400) {
                        return;
                    }
                    String mimeType = conn.getContentType();
                    if (mimeType != null && mimeType.indexOf(';') > 0) {
                        mimeType = mimeType.substring(0, mimeType.indexOf(';')).trim();
                    }
                    final String resultUrl = conn.getURL().toString();
                    final String mime = mimeType;
                    final String disposition = conn.getHeaderField("Content-Disposition");
                    final long length = parseLength(conn.getHeaderField("Content-Length"));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.cb(resultUrl, mime, disposition, length);
                        }
                    });
                } catch (IOException e) {
                    // No answer: the caller offers nothing.
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "FetchUrlMimeType").start();
    }

    private static long parseLength(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
