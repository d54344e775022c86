/*
 * Processes one IRequest; requests expose theirs through getHandler().
 */
package com.drarivik.browser.ext;

public interface IRequestHandler {
	
	void handle(IRequest request);
	
}
