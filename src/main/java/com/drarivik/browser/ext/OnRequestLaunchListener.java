/*
 * Given to a launcher to report a launched request with an int code.
 */
package com.drarivik.browser.ext;

public interface OnRequestLaunchListener {
	
	void onRequestLaunched(int description, IRequest request);
	
}
