package com.drarivik.browser.pbnews.helper;

/**
 * Hooks a view holder can implement to show its drag state.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();


    /**
     * Implementations should reset the item view to indicate it's idle state.
     */
    void onItemClear();
}
