package com.cmcm.onews.event;

/**
 * A news item was opened and counts as read.
 */
public class EventNewsRead extends NewsEvent {
}
