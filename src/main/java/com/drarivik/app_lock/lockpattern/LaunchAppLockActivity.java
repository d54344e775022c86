/*
 * Subclass of UnLockActivity that adds no members of its own.
 */
package com.drarivik.app_lock.lockpattern;

public class LaunchAppLockActivity extends UnLockActivity {
}
