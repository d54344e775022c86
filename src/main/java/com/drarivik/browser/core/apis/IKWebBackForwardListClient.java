package com.drarivik.browser.core.apis;

/**
 * Interface which may be implemented to monitor updates to the back/forward history list.
 */
public interface IKWebBackForwardListClient {
	/**
	 * Called when the back/forward history index changes.
	 * 
	 * @param item The new current {@link IKWebHistoryItem}.
	 * @param index The new index within the history stack.
	 */
	public void onHistoryIndexChanged(IKWebHistoryItem item, int index);

	/**
	 * Called when a new back/forward history item is added.
	 * 
	 * @param item The new {@link IKWebHistoryItem}.
	 */
	public void onHistoryItemAdded(IKWebHistoryItem item);
}
