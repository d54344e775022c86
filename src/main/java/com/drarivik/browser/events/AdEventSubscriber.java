/*
 * Hands each NativeAdHolder it receives straight to the HomeView's showAdViewEvent, unchanged and
 * unfiltered.
 */
package com.drarivik.browser.events;

import com.drarivik.browser.home.view.HomeView;

public class AdEventSubscriber {
    private HomeView homeView;

    public AdEventSubscriber(HomeView homeView) {
        this.homeView = homeView;
    }

    public void onEventMainThread(NativeAdHolder adAvailible) {
        homeView.showAdViewEvent(adAvailible);
    }
}
