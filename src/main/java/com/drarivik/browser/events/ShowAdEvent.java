/*
 * Fieldless signal; AdShowSubscriber calls HomeView.onShowAdEvent without reading it.
 */
package com.drarivik.browser.events;

public class ShowAdEvent {
}
