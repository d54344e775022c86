package com.drarivik.browser;

/**
 * Switches the cloud config holds for the browser's features.
 */
public class CloudConfig {

    /** The news feed, on unless the cloud config's "cmb_news" section turns its switch off. */
    public static boolean isNewsEnabled() {
        return CloudConfigReader.getIntFromJson(3, "cmb_news", "switch", 1) != 0;
    }
}
