package com.cmcm.onews.event;

/**
 * Night mode was switched on or off.
 */
public class EventNightModeChanged extends NewsEvent {
}
