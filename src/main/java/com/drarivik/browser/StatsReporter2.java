package com.drarivik.browser;

import java.util.HashMap;

/**
 * News statistics: each event has an id (the short first argument), a value (a count or the
 * item's type), what happened, the news category and where it happened (the scene).
 */
public class StatsReporter2 {
    // Event ids
    public static final int TYPE = 1;
    public static final int NEWS_CARD_REPORT_ID = 2;
    public static final int REPORT_TYPE = 3;
    public static final int LOAD = 4;
    public static final int LOAD_MORE_EVENT = 5;
    public static final int REFRESH_ANCHOR = 6;
    public static final int NEWS_CLICK = 7;
    public static final int CLICK_NEWS = 8;
    public static final int NEWS_DISLIKE = 9;
    public static final int DISLIKE = 10;

    // Actions
    public static final byte ACTION = 1;
    public static final byte NEWS_CARD_CATEGORY = 2;
    public static final byte LOAD_START = 3;
    public static final byte LOAD_MORE = 4;
    public static final byte REFRESH = 5;
    public static final byte REFRESH_RESULT = 6;

    // Scenes
    public static final byte PAGE = 1;
    public static final byte NEWS_CARD_POSITION = 2;
    public static final byte SOURCE_NEWS_CARD = 2;
    public static final byte REPORT_ACTION_SHOW = 3;
    public static final byte SCENE_PB = 4;

    private static final String EVENT = "cmbrowser_news_stat";

    public static void report(short id, int value, int action, int category, int scene) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("value", String.valueOf(value));
        params.put("action", String.valueOf(action));
        params.put("category", String.valueOf(category));
        params.put("scene", String.valueOf(scene));
        ReportHelper.reportEvent(EVENT, params);
    }

    /** A tapped news item: its type, its 1-based place in the list, the category and the scene. */
    public static void reportClick(short id, int newsType, int index, int category, int scene) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("newstype", String.valueOf(newsType));
        params.put("index", String.valueOf(index));
        params.put("category", String.valueOf(category));
        params.put("scene", String.valueOf(scene));
        ReportHelper.reportEvent(EVENT, params);
    }

    public static void reportDislike(short id, int level, int scene) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("level", String.valueOf(level));
        params.put("scene", String.valueOf(scene));
        ReportHelper.reportEvent(EVENT, params);
    }

    public static void reportEvent(short id, int category, int scene) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("category", String.valueOf(category));
        params.put("scene", String.valueOf(scene));
        ReportHelper.reportEvent(EVENT, params);
    }
}
