/*
 * Callback interface with one no-argument method, onUpdate, for signalling an update.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

public interface RequestListener {
    public void onUpdate();
}
