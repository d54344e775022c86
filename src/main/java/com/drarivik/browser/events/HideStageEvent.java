package com.drarivik.browser.events;

/**
 * Asks the news stage to hide. Carries no data.
 */
public class HideStageEvent {
}
