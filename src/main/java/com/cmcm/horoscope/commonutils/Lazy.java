/*
 * Contract for producing a value on demand through a single get call.
 */
package com.cmcm.horoscope.commonutils;

public interface Lazy<T> {
    T get();
}
