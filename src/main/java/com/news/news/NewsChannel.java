package com.news.news;

import org.json.JSONObject;

/**
 * A news channel: its id on the server and its shown name.
 */
public class NewsChannel {
    private final long id;
    private final String name;

    public NewsChannel(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Keys: id and name. */
    public static NewsChannel fromJson(JSONObject json) {
        return new NewsChannel(json.optLong("id"), json.optString("name"));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
