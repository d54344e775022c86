package com.cmcm.onews.event;

/**
 * The offline copies of the news were cleared.
 */
public class EventClearOffline extends NewsEvent {
}
