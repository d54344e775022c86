/*
 * Immutable pair of a visibility flag and a count; the fields are public final, so getters and
 * direct reads always agree.
 */
package com.drarivik.browser.events;

public class VisibilityCountPair {
    public final boolean visible;
    public final int count;

    public VisibilityCountPair(boolean visible, int count) {
        this.visible = visible;
        this.count = count;
    }

    public boolean getVisible() {
        return visible;
    }

    public int getCount() {
        return count;
    }
}
