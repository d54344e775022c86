/*
 * The contract for a stage scene: it is entered with parameters, left, and offered back presses,
 * and each call reports a boolean.
 */
package com.drarivik.browser.news.stage;

public interface IScene {
    boolean enter(Object params);
    boolean leave();
    boolean handleBack();
}
