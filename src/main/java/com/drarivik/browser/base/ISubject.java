/*
 * Memberless marker type; ObserverRegistry uses its instances as map keys.
 */
package com.drarivik.browser.base;

public interface ISubject {
}
