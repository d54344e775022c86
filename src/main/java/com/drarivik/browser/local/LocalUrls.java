package com.drarivik.browser.local;

public class LocalUrls {

    public static boolean isLocalUrl(String url){
        // A null url gives false; the prefix match is case-sensitive.
        return url != null && url.startsWith("local://");
    }
}
