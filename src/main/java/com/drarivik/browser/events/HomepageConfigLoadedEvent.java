package com.drarivik.browser.events;

/**
 * The home page configuration has been loaded. Carries no data.
 */
public class HomepageConfigLoadedEvent {
}
