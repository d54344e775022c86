package com.news.session;

import android.content.Context;

import com.news.news.NewsItem;

/**
 * Opens the host's news pages. The host makes one subclass and keeps it in mInstance.
 */
public abstract class NewsUIAdapter {
    protected static NewsUIAdapter mInstance;
    protected static final Object mLock = new Object();

    public static NewsUIAdapter getInstance() {
        return mInstance;
    }

    public abstract void startNewsListPage(Context context);

    public abstract void startNewsDetailPage(Context context, NewsItem item, short tab);
}
