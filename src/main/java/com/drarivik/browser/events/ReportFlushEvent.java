package com.drarivik.browser.events;

/**
 * Asks the pending news reports to be sent. Carries no data.
 */
public class ReportFlushEvent {
}
