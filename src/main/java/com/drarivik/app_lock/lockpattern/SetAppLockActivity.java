/*
 * Screen where the user draws a new lock pattern. onCreate inflates the layout and starts setup on
 * the SetAppLockView, and onDestroy cancels any reset still pending on that view.
 */
package com.drarivik.app_lock.lockpattern;

import android.os.Bundle;

import com.telbenex.cc.R;

public class SetAppLockActivity extends BaseAppLockActivity {
	
	private SetAppLockView lockView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g9);
		initViews();
	}

	private void initViews() {
		lockView = (SetAppLockView) findViewById(R.id.x1);
		lockView.initViews();
        lockView.startSetup();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back plays the same exit animation as the question screen.
		overridePendingTransition(R.anim.l, R.anim.o);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lockView.cancelReset();
    }
}
