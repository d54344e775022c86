package com.drarivik.browser.ext;

/**
 * Told when a stored extension changes.
 */
public interface OnExtDataChangeListener {
	void onDataChange();
}
