package com.drarivik.browser.recommend;

import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.recommend.RecommendDataProvider;

/**
 * Keeps the recommended sites of the home page ready before the page asks for them.
 */
public class RecommendManager {
    private static final RecommendManager INSTANCE = new RecommendManager();

    public static RecommendManager getInstance() {
        return INSTANCE;
    }

    /** Loads the sites from the database (or the bundled list) into the home page data. */
    public void preload() {
        RecommendDataProvider provider = DataManager.getInstance().getRecommendProvider();
        if (provider != null) {
            provider.queryAndNotify(null);
        }
    }
}
