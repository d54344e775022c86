package com.drarivik.app_lock.lockpattern;

public interface IAppLock {

	/**
	 * Called once the user has unlocked.
	 */
	public interface OnUnlockedListener {
		public void onUnlocked();
	}
}
