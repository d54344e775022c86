package com.drarivik.browser.pbnews.style;

import com.drarivik.browser.pbnews.channel.ChannelUtils;
import com.drarivik.pbnews.model.ChannelToken;

/**
 * The feed the home page's news card shows: the first, mixed channel.
 */
public class NewsStyleProvider extends ChannelToken {

    public NewsStyleProvider() {
        super(ChannelUtils.getChannelName((byte) 0));
    }
}
