package com.cmcm.onews.event;

/**
 * The detail server did not know the content id that was asked for.
 */
public class ContentIdErrorEvent extends NewsEvent {
}
