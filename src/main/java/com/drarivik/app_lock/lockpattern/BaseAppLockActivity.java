/*
 * Common Activity base for the lock setup and question screens; onCreate only calls through.
 */
package com.drarivik.app_lock.lockpattern;

import android.app.Activity;
import android.os.Bundle;

public class BaseAppLockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
