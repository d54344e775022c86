package com.drarivik.browser.pbnews.interfaces;

import com.drarivik.pbnews.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Source of channel lists and news pages for the news screen, keyed by INewsToken.
 */
public interface INewsPageController {

    /**
     * get default selected tab lists.
     * */
    ArrayList<INewsToken> getDefaultChannels();

    /**
     * get next pages
     * */
    void loadNews(INewsToken token, OnNewsLoaded listener);

    /**
     * pull
     * */
    void refreshNews(INewsToken token, OnNewsLoaded listener);

    /**
     * user selected tab list.
     * */
    ArrayList<INewsToken> getSelectedChannels();

    void loadMoreNews(INewsToken channel, OnNewsLoaded callback);


    /**
     * set currently selected tab list.
     * */
    void setSelectedChannels(ArrayList<INewsToken> channels);

    /**
     * Receives the result of a load: the loaded items, or a failure.
     */
    interface OnNewsLoaded {
        void onNewsLoaded(List<NewsItem> items);

        void onLoadFailed();
    }
}
