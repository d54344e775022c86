package com.news.news;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a channel: its items, the tip the server sends with it and how the load ended.
 */
public class NewsListResult {

    public enum ResultStatus {
        OK, NONEWDATA, NOMOREDATA
    }

    /** A short text the list shows over its top, such as how many items came. */
    public static class Tip {
        private final String text;

        public Tip(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final List<NewsItem> items = new ArrayList<NewsItem>();
    private ResultStatus status = ResultStatus.OK;
    private NewsItem.ItemSource source;
    private Tip tip;
    private int page;

    public List<NewsItem> getItems() {
        return items;
    }

    public List<NewsItem> getNewsList() {
        return items;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public NewsItem.ItemSource getSource() {
        return source;
    }

    /** Also stamps the source on every item. */
    public void setSource(NewsItem.ItemSource source) {
        this.source = source;
        for (NewsItem item : items) {
            item.setSource(source);
        }
    }

    public Tip getTip() {
        return tip;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
