package com.cmcm.onews.event;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's event bus: each posted event goes to every registered listener, on the poster's
 * thread.
 */
public class EventBus2 {
    private static final EventBus2 INSTANCE = new EventBus2();
    private final List<IEventListener> listeners = new ArrayList<IEventListener>();

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    public synchronized void register(IEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(IEventListener listener) {
        listeners.remove(listener);
    }

    public void post(NewsEvent event) {
        List<IEventListener> copy;
        synchronized (this) {
            copy = new ArrayList<IEventListener>(listeners);
        }
        for (IEventListener listener : copy) {
            listener.onHandleEvent(event);
        }
    }
}
