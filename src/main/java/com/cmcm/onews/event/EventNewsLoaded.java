package com.cmcm.onews.event;

import com.cmcm.onews.model.ONews;

/**
 * The news of the detail page finished loading.
 */
public class EventNewsLoaded extends NewsEvent {
    private final ONews news;

    public EventNewsLoaded(ONews news) {
        this.news = news;
    }

    public ONews getNews() {
        return news;
    }
}
