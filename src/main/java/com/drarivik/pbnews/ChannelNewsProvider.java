package com.drarivik.pbnews;

import com.cmcm.onews.model.ONewsScenario;
import com.drarivik.pbnews.model.ChannelToken;
import com.drarivik.pbnews.model.NewsRequest;

/**
 * Fetches each channel's feed under the channel's own scenario.
 */
public class ChannelNewsProvider extends DefaultNewsProvider {

    public ChannelNewsProvider(ResponseListener listener) {
        super(listener);
    }

    @Override
    protected ONewsScenario scenarioOf(NewsRequest request) {
        return request instanceof ChannelToken ? ((ChannelToken) request).getScenario()
                : ONewsScenario.of(request.getType());
    }
}
