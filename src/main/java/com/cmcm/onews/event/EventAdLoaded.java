package com.cmcm.onews.event;

/**
 * The ad of the shown detail page is ready to be shown.
 */
public class EventAdLoaded extends NewsEvent {
}
