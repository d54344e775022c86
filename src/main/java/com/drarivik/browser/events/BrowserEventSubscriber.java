/*
 * Relays every BrowserEvent it is given to the BrowserActivity passed in at construction, holding
 * that activity for the subscriber's lifetime.
 */
package com.drarivik.browser.events;

import com.drarivik.browser.screen.BrowserActivity;

public class BrowserEventSubscriber {
    private BrowserActivity browserActivity;

    public BrowserEventSubscriber(BrowserActivity browserActivity) {
        this.browserActivity = browserActivity;
    }

    public void onEventMainThread(BrowserEvent event) {
       browserActivity.onEventMainThread(event);
    }
}
