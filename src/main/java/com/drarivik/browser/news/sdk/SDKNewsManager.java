/*
 * Holds two enums, one of news data categories and one of news lifecycle and interaction actions,
 * plus three empty callback interfaces. No methods act on them here.
 */
package com.drarivik.browser.news.sdk;

public class SDKNewsManager {

    private static int lastState = -1;

    public enum NewsDataType {
        USER_LOCATE,
        AUTO_LOCATE,
        NEWS_LIST,
        READED_NEWS,
        LIKED_NEWS,
        STEPED_NEWS,
        VIEWED_NEWS,
        PRAISE_JOKE,
        VIEWED_NEWS2,
        ADFILTER_LIST,
        HOT_VIDEO_CACHE,
        HOME_READED,
        NO_INTERESTED_NEWS,
        CACHE_INFOITEM,
        CACHE_NEW_REPORT
    }

    public enum NewsAction {
        CREATE,
        RESUME,
        PAUSE,
        SHOWNEWS,
        CLICKNEWS
    }

    public interface OnNewsData {
    }

    public interface OnDetailedData {
    }

    public interface OnRecData {
    }


}
