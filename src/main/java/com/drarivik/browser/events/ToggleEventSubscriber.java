/*
 * Forwards each ToggleEvent unchanged to the HomeView's handler; this class never reads its
 * enabled flag.
 */
package com.drarivik.browser.events;

import com.drarivik.browser.home.view.HomeView;

public class ToggleEventSubscriber {
    private HomeView homeView;

    public ToggleEventSubscriber(HomeView homeView) {
        this.homeView = homeView;
    }

    public void onEventMainThread(ToggleEvent event) {
        homeView.onEventMainThread(event);
    }
}
