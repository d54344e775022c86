package com.drarivik.pbnews.interfaces;

import com.drarivik.pbnews.model.NewsRequest;

/**
 * Fetch and paging operations; NewsFactory.createProvider returns DefaultNewsProvider or
 * ChannelNewsProvider as this type.
 */
public interface INewsProvider {
    /**
     * fetch news.
     */
    void fetchNews(NewsRequest request);


    /**
     * fetch news for a single channelName.
     */
    void fetchNewsFor(String channelName, NewsRequest request);

    void refreshNews(NewsRequest request);

    void loadMoreNews(NewsRequest request);
}
