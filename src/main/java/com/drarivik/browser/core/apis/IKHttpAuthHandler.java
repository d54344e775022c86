/*
 * Answers an HTTP authentication challenge by cancelling it or by proceeding with credentials.
 */
package com.drarivik.browser.core.apis;

public interface IKHttpAuthHandler {
	public void cancel();
	public void proceed(String username, String password);
}
