package com.cmcm.utils;

/**
 * Makes its value once, on the first get, from createAnalytics. A value that could not be made
 * (null) is asked for again on the next get.
 */
public abstract class LazyInit<T> implements Lazy<T> {
    private T value;

    public abstract T createAnalytics();

    @Override
    public synchronized T get() {
        if (value == null) {
            value = createAnalytics();
        }
        return value;
    }
}
