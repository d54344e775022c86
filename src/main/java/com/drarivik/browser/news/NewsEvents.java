package com.drarivik.browser.news;

import com.cmcm.onews.model.ONewsScenario;
import com.drarivik.pbnews.NewsItem;

/**
 * Events of the news views on the main event bus.
 */
public class NewsEvents {
    /** Where an item was opened from. */
    public static final int SOURCE_HOME_CARD = 1;
    public static final int SOURCE_NEWS_PAGE = 2;

    /**
     * A news item was opened. An item with news data opens the news detail stage; the home card
     * opens one without data as a page.
     */
    public static class OpenNewsDetailEvent {
        private final NewsItem item;
        private final ONewsScenario scenario;
        private final int source;

        public OpenNewsDetailEvent(NewsItem item, ONewsScenario scenario, int source) {
            this.item = item;
            this.scenario = scenario;
            this.source = source;
        }

        public NewsItem getItem() {
            return item;
        }

        public ONewsScenario getScenario() {
            return scenario;
        }

        public int getSource() {
            return source;
        }

        /**
         * A detail opened from the home card shows over the page, so a blank page load must not
         * bring the news list stage up under it.
         */
        public boolean shouldSuppressBlankLoad() {
            return source == SOURCE_HOME_CARD;
        }
    }

    /** An item of the home news card was clicked. */
    public static class ItemEvent extends OpenNewsDetailEvent {
        public ItemEvent(NewsItem item, ONewsScenario scenario, int source) {
            super(item, scenario, source);
        }
    }

    /** The news stage is to show; params pick what it shows first (null for the list). */
    public static class ShowNewsEvent {
        private final Object params;

        public ShowNewsEvent(Object params) {
            this.params = params;
        }

        public Object getParams() {
            return params;
        }
    }
}
