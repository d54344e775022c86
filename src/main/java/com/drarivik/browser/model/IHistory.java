/*
 * Declares history storage on top of IURL's URL updates. Request methods take an IHistoryReceiver
 * and an origin, and every receiver callback has an origin parameter alongside its result. Because
 * IHistoryReceiver extends IUrlReceiver, it also gets the URL callbacks. deleteVisitsOfDay and
 * containsHistory instead return a boolean directly.
 */
package com.drarivik.browser.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 历史管理接口
 */
public interface IHistory extends IURL {

    /**
     * Interface fields are implicitly public, static and final, so this one array is shared by
     * every implementer.
     */
    static final String[] columns = new String[]{
            "_id",
            "date"
    };

    /**
     * Plain holder for one history row; every field is public and mutable.
     */
    public static class HistoryItem {
        public int rowId;
        public String url;
        public String title;
        public long date;
        public Bitmap icon;
        public String source;
    }

    public interface IHistoryReceiver extends IUrlReceiver {

        void onHistoryLoaded(Object origin);

        void onHistoryCount(Object origin, int count);

        void onHistoryListed(Object origin, List<HistoryItem> items);

        void onHistoryChanged(Object origin, boolean changed);

        void onHistoryDeleted(Object origin, boolean deleted);
    }

    /**
     * 查询历史
     * @param receiver
     * @param origin
     */
    void queryHistory(IHistoryReceiver receiver, Object origin);

    void addHistory(String title, String url, long date, String source, IHistoryReceiver receiver, Object origin);

    void addVisit(String url, String title, String source, long date, boolean icon_status, IHistoryReceiver receiver, Object origin);

    boolean deleteVisitsOfDay(String title, String url, long date, String pattern);

    boolean containsHistory(String url, String title);

    /**
     * 删除某个网址的历史
     */
    void deleteHistory(String title, String url);

    /**
     * 清空历史
     */
    void clearHistory(IHistoryReceiver receiver, Object origin);
}
