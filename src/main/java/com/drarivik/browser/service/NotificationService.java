/*
 * Singleton event bus that keeps one ListenerList per channel and calls listeners synchronously on
 * the posting thread. Each postEvent first notifies every listener on the primary channel, which
 * hears all events. It then notifies the listeners on the channel whose index equals the event id.
 * register and unregister are plain aliases for addListener and removeListener.
 */
package com.drarivik.browser.service;

import com.drarivik.browser.utils.ListenerList;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

public class NotificationService {
    private static NotificationService instance;

    /**
     * Channel indices into channels; the constructor creates CHANNEL_COUNT lists, one for each
     * index.
     */
    public static int CHANNEL_PRIMARY = 0;
    public static int CHANNEL_SECONDARY = 1;
    public static int CHANNEL_TERTIARY = 2;
    public static int CHANNEL_COUNT = 3;

    /** Night mode was turned on or off (the value is the new state). */
    public static final int TYPE_NIGHT_MODE = 1;
    public static final int NIGHT_MODE_CHANGED = TYPE_NIGHT_MODE;
    /** A setting changed (the key is its name, the value its new value). */
    public static final int TYPE_SETTING_CHANGED = 2;

    /**
     * Index i holds the listeners for channel i; the constructor fills every slot before any
     * lookup can run.
     */
    private ArrayList<ListenerList<Listener>> channels = new ArrayList<ListenerList<Listener>>(CHANNEL_COUNT);

    public static NotificationService getInstance() {
        if (instance == null)
            instance = new NotificationService();
        return instance;
    }

    public void addListener(int channel, Listener listener) {
        // A channel outside 0 to CHANNEL_COUNT - 1 makes the list lookup throw
        // IndexOutOfBoundsException.
        channels.get(channel).add(listener);
    }

    public void removeListener(int channel, Listener listener) {
        channels.get(channel).remove(listener);
    }

    public void register(int channel, Listener listener) {
        addListener(channel, listener);
    }

    public void unregister(int channel, Listener listener) {
        removeListener(channel, listener);
    }

    public void postEvent(int eventId, Object o, Object extra) {
        // Event ids double as channel indices, so id 0 is rejected, since it would reach primary
        // listeners twice. TYPE_NIGHT_MODE (1) goes to channel 1 and TYPE_SETTING_CHANGED (2) to
        // channel 2, while an id of 3 or more makes channels.get throw.
        if (eventId == CHANNEL_PRIMARY) {
            throw new InvalidParameterException();
        }

        ListenerList<Listener> primaryListeners = channels.get(CHANNEL_PRIMARY);
        if (!primaryListeners.isEmpty())
            notifyListeners(primaryListeners, eventId, o, extra);

        ListenerList<Listener> eventListeners = channels.get(eventId);
        if (!eventListeners.isEmpty())
            notifyListeners(eventListeners, eventId, o, extra);
    }

    private NotificationService() {
        for (int i = 0; i < CHANNEL_COUNT; i++) {
            channels.add(new ListenerList<Listener>());
        }
    }

    /**
     * Null entries are skipped, and endIteration sits in finally so it runs even if a listener
     * throws.
     */
    private void notifyListeners(ListenerList<Listener> list, int id, Object o, Object extra) {
        list.beginIteration();
        try {
            Iterator<Listener> iterator = list.iterator();
            while (iterator.hasNext()) {
                Listener listener = iterator.next();
                if (listener != null)
                    listener.notify(id, o, extra);
            }
        } finally {
            list.endIteration();
        }
    }

    public interface Listener {
        public void notify(int id, Object o, Object extra);
    }
}
