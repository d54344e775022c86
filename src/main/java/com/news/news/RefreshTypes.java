package com.news.news;

/**
 * The kinds of list load: the first load of a channel, a pull from the top for newer items and a
 * pull from the bottom for older ones.
 */
public class RefreshTypes {

    public enum RefreshType {
        IndexRefresh, IndexPullDown, IndexPullUp
    }

    public static NewsItem.ItemSource getItemSource(RefreshType type) {
        switch (type) {
            case IndexPullDown:
                return NewsItem.ItemSource.PULL_DOWN;
            case IndexPullUp:
                return NewsItem.ItemSource.PULL_UP;
            default:
                return NewsItem.ItemSource.INDEX;
        }
    }
}
