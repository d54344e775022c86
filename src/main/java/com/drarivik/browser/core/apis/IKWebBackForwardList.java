package com.drarivik.browser.core.apis;

/**
 * Interface for accessing the back/forward list of a given WebView. Each history item is represented by an IKWebHistoryItem.
 */
public interface IKWebBackForwardList {

    /**
     * Gets the history item at the given index.
     *
     * @param index the index position of the history item.
     * @return the history item at the given index
     */
    public IKWebHistoryItem getItemAtIndex(int index);

    /**
     * Gets the number of pages in the list.
     *
     * @return the size of the back/forward list
     */
    public int getSize();

    /**
     * Gets the current index, or position, in the back/forward list.
     *
     * @return the current index in the back/forward list
     */
    public int getCurrentIndex();

    /**
     * Gets the item at the current index.
     *
     * @return the history item at the current index
     */
    public IKWebHistoryItem getCurrentItem();
}
