/*
 * Shows the lock screen and routes the outcome according to the "enter_unlocked" value the screen
 * was started with. UnLockedView reports success or cancel through the listener methods here.
 * Cancel opens the safety-question screen in verify mode, and success continues or unlocks
 * depending on that value. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, closes the screen when the app's close action is sent.
 */
package com.drarivik.app_lock.lockpattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.screen.BrowserActivity;
import com.telbenex.cc.R;

@SuppressWarnings("deprecation")
public class UnLockActivity extends BaseAppLockActivity implements
		UnLockedView.OnUnLockListener {

	/**
	 * Source read from the "enter_unlocked" extra, or 0 when absent; it decides what onUnlocked
	 * and onBackPressed do.
	 */
	private int unlockSource = 0;

	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UnLockActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h3);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drarivik.app_lock.lockpattern.action_broadcast");
		this.registerReceiver(closeReceiver, intentFilter);
		new BitmapFactory.Options();
		setupUnlockView();
	}

	private void setupUnlockView() {
		UnLockedView unlockView = (UnLockedView) findViewById(R.id.a1i);
		unlockView.setOnUnLockListener(this);
		unlockView.initViews();
		// The background colour, like the branding, depends on whether browser storage mode is
		// active.
		unlockView
				.setBackgroundColor(getResources()
						.getColor(
								LockPatternSettings.getInstance()
										.isBrowserStorage() ? R.color.cc
										: R.color.i5));
		setupBrandView();
		Intent intent = getIntent();
		unlockSource = intent == null ? 0 : intent.getIntExtra(
				"enter_unlocked", 0);
	}

	private void setupBrandView() {
		TextView appName = (TextView) findViewById(R.id.cq);
		ImageView appIcon = (ImageView) findViewById(R.id.cp);
		if (LockPatternSettings.getInstance().isBrowserStorage()) {
			// The extension is looked up by package name, and its thumbnail is loaded into the
			// icon with Glide.
			ICMBExtension ext = ExtManager.getInstance().getExtensionByPackage(
					"cmbrowser.ext.fbdownloader");
			appName.setText("Orbit Navigator Clip Saver");
			Glide.with(this).load(ext.getThumbUrl()).into(appIcon);
		} else {
			appIcon.setImageResource(R.drawable.f);
			appName.setText("Orbit Navigator");
		}
	}

	/**
	 * Opens the question screen with type 2 so the user can unlock by answering the safety
	 * question; the source is passed on.
	 */
	@Override
	public void onCancel() {
		Intent intent = new Intent();
		if (LockPatternSettings.getInstance().isBrowserStorage()) {
			intent.setClass(this, ExtSetAppLockQuestionActivity.class);
		} else {
			intent.setClass(this, SetAppLockQuestionActivity.class);
		}
		intent.putExtra("question_page_type", 2);
		intent.putExtra("enter_unlocked", unlockSource);
		startActivity(intent);
		overridePendingTransition(R.anim.n, 0);
	}

	@Override
	public void onUnlocked() {
		// Source 4 continues into the browser, and sources 5 and 6 clear the locked flag and
		// report RESULT_OK to the caller. In every case this screen then closes.
		if (unlockSource == 4) {
			startActivity(new Intent(UnLockActivity.this, BrowserActivity.class));
		} else if (unlockSource == 5 || unlockSource == 6) {
			BrowserPrefs.getInstance(KApplication.getInstance()).setLocked(
					false);
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.l, R.anim.o);
	}

	@Override
	public void onBackPressed() {
		// Source 6 sends the user to the home screen and leaves this screen open, while source 4
		// closes it without a transition.
		if (unlockSource == 6) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else if (unlockSource == 4) {
			UnLockActivity.this.finish();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.l, R.anim.o);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(closeReceiver);
	}
}
