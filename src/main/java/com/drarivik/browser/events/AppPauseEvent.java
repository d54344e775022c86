package com.drarivik.browser.events;

/**
 * The browser screen went to the background. Carries no data.
 */
public class AppPauseEvent {
}
