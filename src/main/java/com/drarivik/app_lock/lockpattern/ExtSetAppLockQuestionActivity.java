/*
 * Subclass opened in place of the question screen for browser storage.
 */
package com.drarivik.app_lock.lockpattern;

public class ExtSetAppLockQuestionActivity extends SetAppLockQuestionActivity {
}
