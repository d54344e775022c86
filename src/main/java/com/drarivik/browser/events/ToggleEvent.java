/*
 * Immutable carrier of one enabled flag, fixed at construction and read through getEnabled.
 */
package com.drarivik.browser.events;

public class ToggleEvent {
    private boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
