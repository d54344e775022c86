/*
 * Passes each menu event from the popup menu window directly to the HomeView's own handler, with
 * no filtering or transformation.
 */
package com.drarivik.browser.events;

import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.view.impl.menu.KMenuPopWindow;

public class HomeMenuSubscriber {
    private HomeView homeView;

    public HomeMenuSubscriber(HomeView homeView) {
        this.homeView = homeView;
    }

    public void onEventMainThread(KMenuPopWindow.MenuEvent event) {
        homeView.onEventMainThread(event);
    }
}
