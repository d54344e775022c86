package com.drarivik.pbnews.model;

import com.cmcm.onews.model.ONewsScenario;
import com.drarivik.browser.pbnews.channel.ChannelUtils;

/**
 * A news channel as a request: its name, its type byte from the channel table, and the news SDK
 * scenario whose category is that type.
 */
public class ChannelToken extends NewsRequest {

    public ChannelToken(String name) {
        super(name, ChannelUtils.getChannelType(name));
    }

    public ONewsScenario getScenario() {
        return ONewsScenario.of(getType());
    }
}
