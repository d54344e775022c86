package com.cmcm.onews.loader;

import com.cmcm.onews.model.ONewsScenario;

/**
 * A request for the news related to one news: the slot scenario to load in, the news's content id
 * and the category (level) it was shown in.
 */
public class RelatedLoadParams {
    private final ONewsScenario scenario;
    private final String contentId;
    private final byte level;

    RelatedLoadParams(ONewsScenario scenario, String contentId, byte level) {
        this.scenario = scenario;
        this.contentId = contentId;
        this.level = level;
    }

    public ONewsScenario getScenario() {
        return scenario;
    }

    public String getContentId() {
        return contentId;
    }

    public byte getLevel() {
        return level;
    }
}
