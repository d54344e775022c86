package com.drarivik.browser.http;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlFetcher {

    /**
     * Fetches the contents of a URL to a String. This method must not be called in a UI thread.
     * 
     * @param url the URL.
     * @return the URL contents, or {@code null} if the URL could not be fetched or the status
     *         was not 200.
     */
    public static String fetch(String url) {
        Response response = null;
        String result = null;
        try {
            // A new client is built on every call, so nothing is shared between calls. Any status
            // other than 200, and any exception, gives null; the response is always closed.
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (response.code() == HttpURLConnection.HTTP_OK) {
                result = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }
}
