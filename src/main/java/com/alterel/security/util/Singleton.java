package com.alterel.security.util;

/**
 * Holds one lazily created instance: create runs on the first get, once.
 */
public abstract class Singleton<T> {
    private T instance;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (instance == null) {
                instance = create();
            }
            return instance;
        }
    }
}
