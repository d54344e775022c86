/*
 * Implements the back/forward list client with two empty callbacks, so added history items and
 * index changes are received and ignored.
 */
package com.drarivik.browser.core.glue;

import com.drarivik.browser.core.apis.IKWebBackForwardListClient;
import com.drarivik.browser.core.apis.IKWebHistoryItem;

public class EmptyBackForwardListClient implements IKWebBackForwardListClient {
    @Override
    public void onHistoryItemAdded(IKWebHistoryItem item) {
    }

    @Override
    public void onHistoryIndexChanged(IKWebHistoryItem item, int index) {
    }
}
