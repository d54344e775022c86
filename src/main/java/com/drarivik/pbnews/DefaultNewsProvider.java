package com.drarivik.pbnews;

import com.cmcm.onews.model.ONewsScenario;
import com.drarivik.pbnews.model.NewsRequest;

/**
 * Fetches every feed under the news SDK's default scenario, whatever its channel.
 */
public class DefaultNewsProvider extends ChannelNewsProvider {

    public DefaultNewsProvider(ResponseListener listener) {
        super(listener);
    }

    @Override
    protected ONewsScenario scenarioOf(NewsRequest request) {
        return ONewsScenario.defaultScenario();
    }
}
