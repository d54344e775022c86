/*
 * Implements both KLoadListener callbacks as no-ops, so subclasses override only what they need.
 */
package com.drarivik.browser.home;

public class LoadListenerAdapter<T> implements KLoadListener<T> {

    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onError(Exception e) {

    }
}
