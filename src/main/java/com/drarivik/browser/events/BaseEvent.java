package com.drarivik.browser.events;

/**
 * Base of the events posted on the controller's event bus; it records when the event was made.
 */
public class BaseEvent {
    private final long time = System.currentTimeMillis();

    public long getTime() {
        return time;
    }
}
