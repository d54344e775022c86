package com.cmcm.onews.event;

/**
 * The loading view of the detail page is to be hidden or shown.
 */
public class LoadingVisibilityEvent extends NewsEvent {
    private final boolean hidden;

    public LoadingVisibilityEvent(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
