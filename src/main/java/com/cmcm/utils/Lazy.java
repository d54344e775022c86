package com.cmcm.utils;

/**
 * A value made when it is first asked for.
 */
public interface Lazy<T> {
    T get();
}
