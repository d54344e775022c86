package com.cmcm.onews.event;

/**
 * The setting for loading images changed.
 */
public class EventImageConfig extends NewsEvent {
}
