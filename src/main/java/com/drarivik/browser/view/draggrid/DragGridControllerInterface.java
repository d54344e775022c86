/*
 * Callback through which DragGridAdapter reports a deleted item and the reordered list.
 */
package com.drarivik.browser.view.draggrid;

import java.util.List;

public abstract interface DragGridControllerInterface<T> {
	public abstract void onItemDeleted(int position, Object item);

	public abstract void onItemsChanged(List<T> items);
}
