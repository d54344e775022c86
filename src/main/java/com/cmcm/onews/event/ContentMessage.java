package com.cmcm.onews.event;

/**
 * Content for a node of the detail page: an image that was loaded for it, to put in place of the node's content or next to it.
 */
public class ContentMessage extends NewsEvent {
    private final String content;
    private final String id;
    private final boolean replace;

    public ContentMessage(String content, String id, boolean replace) {
        this.content = content;
        this.id = id;
        this.replace = replace;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public boolean isReplace() {
        return replace;
    }
}
