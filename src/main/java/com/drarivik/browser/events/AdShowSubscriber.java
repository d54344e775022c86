/*
 * Turns each ShowAdEvent into a call to HomeView.onShowAdEvent; the event object itself is never
 * read.
 */
package com.drarivik.browser.events;

import com.drarivik.browser.home.view.HomeView;

public class AdShowSubscriber {
    private HomeView homeView;

    public AdShowSubscriber(HomeView homeView) {
        this.homeView = homeView;
    }

    public void onEventMainThread(ShowAdEvent event) {
        homeView.onShowAdEvent();
    }
}
