package com.drarivik.app_lock.lockpattern;

import android.app.Activity;

public interface IAppLock {

	/**
	 * Shows the lock over the activity; the listener hears when the user has unlocked.
	 */
	void showDialog(Activity activity, int unlockSource, OnUnlockedListener listener);

	/**
	 * Called once the user has unlocked.
	 */
	public interface OnUnlockedListener {
		public void onUnlocked();
	}
}
