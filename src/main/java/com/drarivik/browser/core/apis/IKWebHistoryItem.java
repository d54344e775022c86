package com.drarivik.browser.core.apis;

import android.graphics.Bitmap;

/**
 * Representation of an entry of an IKWebBackForwardList.
 */
public interface IKWebHistoryItem {

    /**
     * Get the URL of this history item.
     *
     * @return The URL of this history item.
     */
    public String getUrl();

    /**
     * Get the original URL of this history item.
     *
     * @return The original URL of this history item.
     */
    public String getOriginalUrl();

    /**
     * Get the document title of this history item.
     *
     * @return The document title of this history item.
     */
    public String getTitle();

    /**
     * Get the favicon of this history item.
     *
     * @return A Bitmap containing the favicon for this history item.
     */
    public Bitmap getFavicon();

}
