/*
 * Callback implemented by receivers of NewsEvent notifications.
 */
package com.cmcm.onews.event;

public interface IEventListener {
    void onHandleEvent(NewsEvent e);
}
