/*
 * Receives the whole LoadRequest, whose result holds the data, or an error.
 */
package com.drarivik.browser.home;

public interface LoadListener<T> {
	void onLoaded(LoadRequest<T> context);
	void onLoadFailed(LoadRequest<T> context, Exception error);
}
