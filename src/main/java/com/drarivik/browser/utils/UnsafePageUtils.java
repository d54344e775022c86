package com.drarivik.browser.utils;

/**
 * The warning pages shown in place of a site the safety check flags; they ship in the assets and
 * call back through the "unsafewebpage" interface.
 */
public class UnsafePageUtils {
    private static final String PHISHING_PAGE = "file:///android_asset/unsafe/phishing.html";
    private static final String MALWARE_PAGE = "file:///android_asset/unsafe/malware.html";

    public static String getPhishingPageUrl() {
        return PHISHING_PAGE;
    }

    public static String getMalwarePageUrl() {
        return MALWARE_PAGE;
    }

    public static boolean isPhishingPageUrl(String url) {
        return PHISHING_PAGE.equals(url);
    }

    public static boolean isMalwarePageUrl(String url) {
        return MALWARE_PAGE.equals(url);
    }
}
