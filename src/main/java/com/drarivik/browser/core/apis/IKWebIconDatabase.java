/*
 * Favicon store contract: open at a path, close, remove all icons, and retain or release the icon
 * for a page URL. IconListener receives an icon together with its URL.
 */
package com.drarivik.browser.core.apis;

import android.graphics.Bitmap;

public interface IKWebIconDatabase {

    public interface IconListener {
        public void onReceivedIcon(String url, Bitmap icon);
    }

    public void open(String path);

    public void close();

    public void removeAllIcons();

    public void retainIconForPageUrl(String url);

    public void releaseIconForPageUrl(String url);
}
