package com.drarivik.pbnews.model;

import com.drarivik.browser.pbnews.interfaces.INewsToken;

/**
 * What a news provider is asked to fetch: one feed, known by its name and channel type. Responses
 * and callbacks are matched to the request by its id, which is that name.
 */
public class NewsRequest implements INewsToken {
    private final String name;
    private final byte type;

    public NewsRequest(String name, byte type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public byte getType() {
        return type;
    }

    public String getId() {
        return name;
    }
}
