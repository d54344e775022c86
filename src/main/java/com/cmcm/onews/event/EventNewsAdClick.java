package com.cmcm.onews.event;

/**
 * A news ad was clicked.
 */
public class EventNewsAdClick extends NewsEvent {
}
