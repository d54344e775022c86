/*
 * Declares the success and failure callback that CMBExtFetcher's fetches report to.
 */
package com.drarivik.browser.ext.data;

public interface ICMBExtFetcher {
    interface FetchResultListener {
        void onSuccess();
        void onFailure();
    }
}
