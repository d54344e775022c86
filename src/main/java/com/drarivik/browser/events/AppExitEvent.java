package com.drarivik.browser.events;

/**
 * The user left the browser through its exit command. Carries no data.
 */
public class AppExitEvent {
}
