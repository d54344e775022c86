/*
 * Drag hooks taking adapter positions: moving, starting and finishing a drag.
 */
package com.drarivik.browser.pbnews.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSelected(int selectedPosition);

    void onItemClear(int position);
}
