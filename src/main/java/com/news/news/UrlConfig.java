package com.news.news;

/**
 * The news server's address. The system property news.base_url points the requests at another
 * server, such as one on this machine.
 */
class UrlConfig {
    static final String DEFAULT_BASE_URL = "http://news.example/news/";

    static String getBaseUrl() {
        String url = System.getProperty("news.base_url");
        if (url == null || url.length() == 0) {
            return DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
