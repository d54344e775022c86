/*
 * Callback reporting a change in an integer state value.
 */
package com.drarivik.toolkit;

interface FragmentStatus {
	void onStatusChanged(int state);
}
