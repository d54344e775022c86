package com.drarivik.browser.news.event;

import com.cmcm.onews.model.ONewsScenario;
import com.drarivik.browser.news.NewsEvents;
import com.drarivik.pbnews.NewsItem;

/**
 * An item of a news channel page was clicked; it opens like any news item.
 */
public class NewsClickEvent extends NewsEvents.OpenNewsDetailEvent {
    public NewsClickEvent(NewsItem item, ONewsScenario scenario, int source) {
        super(item, scenario, source);
    }
}
