/*
 * Subclass opened in place of SetAppLockActivity when settings report browser storage.
 */
package com.drarivik.app_lock.lockpattern;

public class ExtSetAppLockActivity extends SetAppLockActivity {
}
