package com.cmcm.onews.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request. The request is sent when the status is first read.
 */
public class HttpRequest {
    static final int TIMEOUT = 15000;

    private final HttpURLConnection connection;

    public HttpRequest(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("GET");
    }

    public int getStatusCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getResponseBody() throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
