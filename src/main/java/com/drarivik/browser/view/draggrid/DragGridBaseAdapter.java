/*
 * Operations a drag grid performs on its adapter: hiding, moving, locking, committing and ending a
 * drag.
 */
package com.drarivik.browser.view.draggrid;

public abstract interface DragGridBaseAdapter {
	public abstract void setHiddenPosition(int position);

	public abstract void moveItem(int start, int end);

	public abstract void commitItems();

	public abstract boolean isLocked(int fromPosition);

	public abstract void onDragFinished();
}
