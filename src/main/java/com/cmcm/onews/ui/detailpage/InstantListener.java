/*
 * Callback given a flag saying whether swipe refresh is allowed.
 */
package com.cmcm.onews.ui.detailpage;

public interface InstantListener {
    public void onInstantChanged(boolean swipeRefreshable);
}
