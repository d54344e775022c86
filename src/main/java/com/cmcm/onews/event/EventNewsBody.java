package com.cmcm.onews.event;

import com.cmcm.onews.model.ONews;

/**
 * The body of a news item was loaded.
 */
public class EventNewsBody extends NewsEvent {
    private final ONews news;

    public EventNewsBody(ONews news) {
        this.news = news;
    }

    public ONews getNews() {
        return news;
    }
}
