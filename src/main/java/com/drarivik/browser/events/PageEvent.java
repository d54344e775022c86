package com.drarivik.browser.events;

/**
 * The page shown in the news card changed. Carries no data.
 */
public class PageEvent {
}
