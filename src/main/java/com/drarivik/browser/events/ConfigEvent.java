package com.drarivik.browser.events;

/**
 * The news configuration changed. Carries no data.
 */
public class ConfigEvent {
}
