/*
 * Receives one load outcome: the result value, or the failure.
 */
package com.drarivik.browser.home;

public interface KLoadListener<T> {
	void onSuccess(T result);
	void onError(Exception error);
}
