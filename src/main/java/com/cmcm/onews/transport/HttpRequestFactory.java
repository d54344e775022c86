package com.cmcm.onews.transport;

import java.io.IOException;

public class HttpRequestFactory {

    public static HttpRequest create(String url) throws IOException {
        return new HttpRequest(url);
    }
}
