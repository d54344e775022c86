package com.cmcm.onews.event;

/**
 * The detail page scrolled: 1 up, 2 down.
 */
public class ScrollEvent extends NewsEvent {
    private final int direction;

    public ScrollEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
