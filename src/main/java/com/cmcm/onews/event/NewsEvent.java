package com.cmcm.onews.event;

/**
 * Base of the news SDK's events; EventBus2 hands each one to its listeners.
 */
public class NewsEvent {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
