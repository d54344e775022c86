package com.cmcm.onews.event;

/**
 * The user asked to load the detail page again.
 */
public class RetryEvent extends NewsEvent {
    private final boolean forceReload;

    public RetryEvent(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public boolean isForceReload() {
        return forceReload;
    }
}
