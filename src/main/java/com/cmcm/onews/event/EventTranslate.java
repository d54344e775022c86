package com.cmcm.onews.event;

/**
 * The language of the news changed.
 */
public class EventTranslate extends NewsEvent {
}
