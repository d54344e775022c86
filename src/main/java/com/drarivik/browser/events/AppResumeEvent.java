package com.drarivik.browser.events;

/**
 * The browser screen came back to the front. Carries no data.
 */
public class AppResumeEvent {
}
