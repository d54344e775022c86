package com.drarivik.browser.ext;

/**
 * Declares no callback methods, so registered listeners receive no calls through it.
 */
public interface OnExtDataChangeListener {
	
}
