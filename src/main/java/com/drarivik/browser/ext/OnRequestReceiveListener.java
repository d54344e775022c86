/*
 * ExtManager.handleIntent sets one on a RequestCatcher and relays each call to its registered
 * receivers.
 */
package com.drarivik.browser.ext;

public interface OnRequestReceiveListener {
	
	void onRequestReceived(int type, IRequest request);
	
}
