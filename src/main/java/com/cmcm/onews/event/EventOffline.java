package com.cmcm.onews.event;

/**
 * The offline download of the news made progress.
 */
public class EventOffline extends NewsEvent {
}
