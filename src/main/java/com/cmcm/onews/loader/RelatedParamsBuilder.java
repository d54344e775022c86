package com.cmcm.onews.loader;

import com.cmcm.onews.model.ONewsScenario;

/**
 * Makes the params of a related-news load in the given scenario.
 */
public class RelatedParamsBuilder {
    private final ONewsScenario scenario;

    public RelatedParamsBuilder(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    public RelatedLoadParams build(String contentId, byte level) {
        return new RelatedLoadParams(scenario, contentId, level);
    }
}
