package com.drarivik.browser.base;

import android.os.Message;

/**
 * Receives the messages an ISubject sends through ObserverRegistry.
 */
public interface IObserver {
    void onNotify(Message msg);
}
