/*
 * Marker interface with no methods.
 */
package com.drarivik.browser.ext;

public interface ICatcher {
	
}
