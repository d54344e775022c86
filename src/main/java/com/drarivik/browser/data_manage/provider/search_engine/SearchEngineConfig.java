package com.drarivik.browser.data_manage.provider.search_engine;

import com.drarivik.browser.CloudConfigReader;

/**
 * Cloud switches of the search engine data.
 */
public class SearchEngineConfig {

    /** Whether hot words without links are shown as the alternate type (2) rather than plain. */
    public static boolean useAlternateHotwordType() {
        return CloudConfigReader.getBoolean(2, "cmb_hotwords_insearch_cfg", "alternate_type", false);
    }
}
