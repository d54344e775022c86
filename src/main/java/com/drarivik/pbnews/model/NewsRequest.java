package com.drarivik.pbnews.model;

/**
 * What a news provider is asked to fetch: one feed, known by its name. Responses and callbacks
 * are matched to the request by its id, which is that name.
 */
public class NewsRequest {
    private final String name;

    public NewsRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return name;
    }
}
