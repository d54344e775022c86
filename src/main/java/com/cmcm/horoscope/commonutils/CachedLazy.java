/*
 * Supplies a value lazily: the first get calls create and stores its result, and later calls
 * return that stored value, though a null result makes the next get call create again.
 */
package com.cmcm.horoscope.commonutils;

public abstract class CachedLazy<T> implements Lazy<T> {
    private T cachedValue;

    @Override
    public T get() {
        if (cachedValue == null) {
            cachedValue = create();
        }
        return cachedValue;
    }

    public abstract T create();
}
