/*
 * Runs the two-step pattern setup of the app lock: the user draws a pattern, then draws it again
 * to confirm it. Drawing events go to patternListener, which stores the first pattern in encoded
 * form and compares the second against it; updateState sets the prompt and error text for each
 * step. On a match the cells are saved, the safety-question screen opens with type 1, and this
 * Activity finishes. initViews and then startSetup must be called before drawing, since mode stays
 * -1 until then and drawn patterns are not acted on.
 */
package com.drarivik.app_lock.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.report.LockerSettingsReport;
import com.drarivik.browser.view.impl.KTitle;
import com.telbenex.cc.R;

import java.util.List;

public class SetAppLockView extends LinearLayout implements View.OnClickListener {

	public void initViews() {
		messageView = (TextView) findViewById(R.id.cl);
		errorView = (TextView) findViewById(R.id.ck);
		patternView = (LockPatternView) findViewById(R.id.qr);
		patternView.setInArrowMode(false);
		patternView.setOnPatternListener(patternListener);
		forgotPasswordView = (TextView) findViewById(R.id.cn);
		forgotPasswordView.setOnClickListener(this);
		initTitle();
	}

	/**
	 * Value of the "enter_unlocked" extra; it is passed on to the question screen when non-zero.
	 */
	private int enterUnlocked = 0;

	private int mode = -1;

	/**
	 * Clears a wrong pattern one second after it is shown. onPatternStart and the reset link
	 * cancel a pending message so it cannot wipe a new drawing.
	 */
	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESET:
				if (patternView != null) {
					updateState(0);
					patternView.clearPattern();
				}
				break;
			}
		};
	};

	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			updateState(1);
			resetHandler.removeMessages(MSG_RESET);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> cells) {
			switch (mode) {
			case MODE_SET:
				// Patterns with fewer than four cells are rejected: a three-cell drawing shows the
				// state 2 error and setup stays in set mode.
				if (cells.size() < 4) {
					updateState(2);
					return;
				}
				savedPattern = PatternCodec
						.encodePattern(patternView.getPattern());
				mode = MODE_CONFIRM;
				patternView.setPasswordMode(mode);
				patternView.clearPattern();
				updateState(0);
				break;
			case MODE_CONFIRM:
				String inputPattern = PatternCodec.encodePattern(patternView
						.getPattern());
				// The second drawing must encode to exactly the same string as the first.
				if (savedPattern.equals(inputPattern)) {
					Intent intent = null;
					if (LockPatternSettings.getInstance().isBrowserStorage()) {
						intent = new Intent(getContext(),
								ExtSetAppLockQuestionActivity.class);
					} else {
						intent = new Intent(getContext(),
								SetAppLockQuestionActivity.class);
					}
					intent.putExtra("question_page_type", 1);
					// The extra is sent only when non-zero; otherwise the question screen receives
					// no such value.
					if (enterUnlocked != 0)
						intent.putExtra("enter_unlocked", enterUnlocked);
					LockPatternSettings.getInstance().setCells(
							patternView.getPattern());
					getContext().startActivity(intent);
					((Activity) getContext()).finish();
					((Activity) getContext()).overridePendingTransition(
							R.anim.n, R.anim.m);
				} else {
					updateState(3);
					return;
				}
				break;
			}
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		@Override
		public void onPatternCleared() {

		}
	};

	private TextView messageView, errorView, forgotPasswordView;
	private String savedPattern = "";
	private static final int MODE_SET = 1;
	private static final int MODE_CONFIRM = 2;
	private static final int MSG_RESET = 0x100;
	private LockPatternView patternView;

	private void initTitle() {
		KTitle titleBar = (KTitle) findViewById(R.id.zq);
		titleBar.setTitle(R.string.bc);
		titleBar.setOnClickBack(new KTitle.OnClickBackListener() {

			@Override
			public void onBack() {
			}
		});
	}

	public void startSetup() {
		Intent intent = ((Activity) getContext()).getIntent();
		enterUnlocked = intent == null ? 0 : intent.getIntExtra(
				"enter_unlocked", 0);
		mode = MODE_SET;
		patternView.setCachedPathVisible(true);
		updateState(0);
	}

	/**
	 * State 0 shows the prompt for the current mode and enables input, and state 1 shows the
	 * drawing prompt. States 2 and 3 show the too-short and mismatch errors and schedule a reset
	 * after 1000 ms.
	 */
	private void updateState(int state) {
		switch (state) {
		case 0:
			errorView.setVisibility(View.INVISIBLE);
			messageView.setVisibility(View.VISIBLE);
			patternView.enableInput();
			if (mode == MODE_SET) {
				LockerSettingsReport.reportLockerSettings((byte) 6);
				patternView.clearPattern();
				messageView.setText(getResources().getString(
						R.string.ay));
				forgotPasswordView.setVisibility(View.INVISIBLE);
			} else if (mode == MODE_CONFIRM) {
				LockerSettingsReport.reportLockerSettings((byte) 7);
				messageView.setText(getResources().getString(
						R.string.at));
				// The R.id.cn link is shown only in confirm mode; clicking it returns to set mode.
				forgotPasswordView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			errorView.setVisibility(View.INVISIBLE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(getResources().getString(
					R.string.b0));
			break;
		case 2:
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			resetHandler.sendEmptyMessageDelayed(MSG_RESET, 1000);
			errorView
					.setText(getResources()
							.getString(
									R.string.ax));
			errorView.setTextColor(getResources()
					.getColor(R.color.aw));
			messageView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
			break;
		case 3:
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			resetHandler.sendEmptyMessageDelayed(MSG_RESET, 1000);
			errorView
					.setText(getResources()
							.getString(
									R.string.aw));
			errorView.setTextColor(getResources()
					.getColor(R.color.aw));
			messageView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cn:
			// Drops any pending reset, clears the cached pattern and starts again from the first
			// drawing.
			resetHandler.removeMessages(MSG_RESET);
			mode = MODE_SET;
			patternView.clearCache();
			patternView.setPasswordMode(mode);
			updateState(0);
			break;
		}
	}

	public void cancelReset() {
		resetHandler.removeMessages(MSG_RESET);
	}

	public SetAppLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SetAppLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetAppLockView(Context context) {
		super(context);
	}

}
