package com.cmcm.onews.ad;

/**
 * call back when ad view is detached
 */
public interface IONewsAdDetached {
    /**
     * Takes no arguments, so implementers must keep any ad state themselves.
     */
    public void onDetached();
}
