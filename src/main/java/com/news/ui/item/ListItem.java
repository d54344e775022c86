package com.news.ui.item;

import android.content.Context;
import android.view.View;

import com.news.news.NewsItem;
import com.news.ui.NewsAdapter;

import java.util.List;

/**
 * One row of the news list. A row makes and binds its own view; news rows also know their place
 * in the list of news, which the click and shown listeners get.
 */
public abstract class ListItem {

    /** Row kinds; the ordinal is the adapter's view type. */
    public enum ItemType {
        News, NewsWithImage, TimeAndTitle, Title, BottomLine, Separate
    }

    private final ItemType type;
    protected NewsAdapter.OnNewsSubClickListener subClickListener;
    protected NewsAdapter.OnNewsAppraiseClickListener appraiseClickListener;

    protected ListItem(ItemType type) {
        this.type = type;
    }

    public ItemType getType() {
        return type;
    }

    /** The news of the row, or null for rows that show none. */
    public NewsItem getNews() {
        return null;
    }

    /** The news list the row belongs to and the row's index in it. */
    protected List<NewsItem> getNewsList() {
        return null;
    }

    protected int getNewsIndex() {
        return -1;
    }

    public abstract View createView(Context context);

    public abstract void bindView(View view);

    public void setOnNewsSubClickListener(NewsAdapter.OnNewsSubClickListener listener) {
        subClickListener = listener;
    }

    public void setOnNewsAppraiseClickListener(NewsAdapter.OnNewsAppraiseClickListener listener) {
        appraiseClickListener = listener;
    }

    public void notifyShown(NewsAdapter.OnNewsShownListener listener) {
        if (getNews() != null) {
            listener.onNewsShown(getNews(), getNewsList(), getNewsIndex());
        }
    }

    public void performClick(NewsAdapter.OnNewsClickListener listener) {
        if (getNews() != null) {
            listener.onNewsClick(getNews(), getNewsList(), getNewsIndex());
        }
    }
}
