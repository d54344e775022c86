/*
 * Shows a one-off dialog that asks the user either to rate the app or to join a feedback group,
 * depending on the scene it was built for. Subclasses supply the content view, message view and
 * window setup, and the constructor wires them into a SmartDialog. show() checks the host Activity
 * and shouldShow(), which reads per-scene show counts and timestamps from PreferenceStore, then
 * records and reports the show. The scene and report source are static, so each new instance
 * overwrites them for all others.
 */
package com.drarivik.browser.ui.smart.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivik.browser.BrowserCloudConfig;
import com.drarivik.browser.android.settings.BrowserLifecycle;
import com.drarivik.browser.report.FiveStarReporter;
import com.drarivik.browser.report.UserGroupReporter;
import com.drarivik.browser.ui.smart.widget.RateDialogFactory.DialogScene;
import com.drarivik.browser.utils.PreferenceStore;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

public abstract class RateDialogBase {
	protected static DialogScene scene;
	protected Context context;

	protected boolean fromUser;
	public static boolean dialogShown = false;
	public static int reportSource = 0;

	private SmartDialog dialog;
	private int orientation;

	/**
	 * Message 0 from dismissDelayed makes this handler call show(false), which still goes through
	 * every shouldShow() check.
	 */
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			show(false);
		}
	};

	/**
	 * The static scene must be assigned before initReportSource and updateMessageText, which both
	 * read it.
	 */
	public RateDialogBase(Context context, DialogScene scene) {
		this.context = context;
		RateDialogBase.scene = scene;

		initReportSource();

		// Kept so the detector view can tell a rotation from other configuration changes.
		orientation = this.context.getResources().getConfiguration().orientation;

		dialog = new SmartDialog(context);
		Window window = dialog.getWindow();
		View v = createContentView();
		dialog.setContentView(v);
		// createContentView must return a ViewGroup because the detector view is added to it, and
		// the 0x0 size keeps that view from showing.
		FrameLayout.LayoutParams detectLayout = new FrameLayout.LayoutParams(0, 0,
				Gravity.CENTER);
		// Invisible view that dismisses the dialog when the orientation changes
		((ViewGroup)v).addView(new View(RateDialogBase.this.context) {
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
				// On rotation the dialog closes and event code 6 goes to whichever reporter
				// matches the scene.
				if (newConfig.orientation != orientation) {
					dismissDialog();

					if (isRateScene()) {
						FiveStarReporter.report(reportSource, 6);
					} else {
						UserGroupReporter.report(reportSource, 6);
					}
				}
			}
		}, detectLayout);

		initWindow(window);
		updateMessageText(getMessageView());
	}

	/**
	 * Scenes with no case, such as the ALL_* groups, leave the message view unchanged.
	 */
	private void updateMessageText(TextView view) {
		switch (scene) {
		case RATE_TYPE_DOWNLOAD:
			view.setText(context.getResources().getString(R.string.jy));
			break;
		case RATE_TYPE_PORN_ADBLOCK:
			view.setText(String.format(
					context.getResources().getString(R.string.jz),
					getCountForMessage()));
			break;
		case RATE_TYPE_ADBLOCK:
			view.setText(String.format(
					context.getResources().getString(R.string.jz),
					getCountForMessage()));
			break;
		case RATE_TYPE_QUICK_NAVIGATION:
		case RATE_TYPE_SEARCH:
			view.setText(context.getResources().getString(R.string.k0));
			break;
		case FB_TYPE_DOWNLOAD:
			view.setText(context.getResources().getString(R.string.je));
			break;
		case FB_TYPE_ADBLOCK:
			view.setText(String.format(
					context.getResources().getString(R.string.jd),
					getCountForMessage()));
			break;
		default:
			break;
		}
	}

	/**
	 * Global cooldown: 1000*3600*24 = 86,400,000 ms, so any dialog shown within the last day
	 * blocks another.
	 */
	public static boolean wasShownRecently(PreferenceStore prefstore) {
		long lasttime = prefstore.getLastDialogShowTime();
		return System.currentTimeMillis() - lasttime < (1000 * 3600 * 24);
	}

	public static boolean isRateScene() {
		return RateDialogFactory.isRateType(scene);
	}

	/**
	 * FB_TYPE_DOWNLOAD shares source 1 with RATE_TYPE_DOWNLOAD, and FB_TYPE_ADBLOCK shares 2 with
	 * RATE_TYPE_ADBLOCK; the reporter class chosen by isRateScene tells them apart.
	 */
	private void initReportSource() {
		if (scene == DialogScene.RATE_TYPE_DOWNLOAD) {
			reportSource = 1;
		} else if (scene == DialogScene.RATE_TYPE_ADBLOCK) {
			reportSource = 2;
		} else if (scene == DialogScene.RATE_TYPE_PORN_ADBLOCK) {
			reportSource = 3;
		} else if (scene == DialogScene.RATE_TYPE_QUICK_NAVIGATION) {
			reportSource = 5;
		} else if (scene == DialogScene.RATE_TYPE_SEARCH) {
			reportSource = 6;
		} else if (scene == DialogScene.FB_TYPE_DOWNLOAD) {
			reportSource = 1;
		} else if (scene == DialogScene.FB_TYPE_ADBLOCK) {
			reportSource = 2;
		} else {
			reportSource = 0;
		}
	}

	private boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	private boolean isPornAdblockScene() {
		return scene == DialogScene.RATE_TYPE_PORN_ADBLOCK;
	}

	/**
	 * Removing the pending message first means repeated calls keep only the latest delay.
	 */
	public void dismissDelayed(int delay) {
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, delay);
		
	}

	/**
	 * Returns false if the context is not a live Activity, shouldShow() refuses, or the dialog is
	 * already open; otherwise it bumps the scene's show count and reports event code 1.
	 */
	public boolean show(boolean fromUser) {
		this.fromUser=fromUser;
		Activity activity = null;

		try {
			if (context instanceof Activity) {
				activity = (Activity) context;
			}

			if (activity == null || activity.isFinishing()) {
				return false;
			}
		} catch (Exception e) {
			if (DebugLog.debugEnabled)
				DebugLog.log("ShowFiveStar", "exception:" + e.toString());
			return false;
		} catch (Error e) {
			if (DebugLog.debugEnabled)
				DebugLog.log("ShowFiveStar", "error:" + e.toString());
			return false;
		}
		if (shouldShow()) {
			PreferenceStore prefstore = PreferenceStore.getInstance(context);
			if (dialog != null && !dialog.isShowing()) {
				dialog.setCanceledOnTouchOutside(false);
				showDialog();
				dialogShown = true;
				prefstore.incrementDialogShowTimes(scene);

				if (isRateScene()) {
					FiveStarReporter.report(reportSource, 1);
				} else {
					UserGroupReporter.report(reportSource, 1);
				}
				return true;
			}
		}
		return false;
	}

	public abstract void initWindow(Window window);

	public abstract TextView getMessageView();

	public abstract View createContentView();

	/**
	 * With isEver the mark covers every rate or every feedback scene rather than just this one. A
	 * show count of 100 is past the limit of 2 in shouldShow, so those scenes stop appearing.
	 */
	protected void recordDismissal(boolean isEver) {
		dismissDialog();

		DialogScene scene;
		if (isEver) {
			scene = (isRateScene() ? DialogScene.ALL_RATE_SCENES
					: DialogScene.ALL_FB_SCENES);
		} else {
			scene = RateDialogBase.scene;
		}

		PreferenceStore prefs = PreferenceStore.getInstance(context);
		prefs.setShowTimesForType(100, scene);
	}

	protected void showDialog() {
		dialog.show();
	}

	protected void dismissDialog() {
		if (isDialogShowing()) {
			dialogShown = false;
			dialog.dismiss();
		}
		// This runs even when the dialog was not showing; once both stored download counters reach
		// 2, the address bar video download name list is cleared.
		PreferenceStore prefstore = PreferenceStore.getInstance(context);

		int fivestardl = prefstore.getFiveStarDownloadTimes();
		int fbdl = prefstore.getFacebookDownloadTimes();
		if (fivestardl >= 2 && fbdl >= 2) {
			BrowserLifecycle.getInstance(context).setAddressBarVideoDownloadNameList("");
		}
	}

	public Handler getHandler() {
		return hideHandler;
	}

	/**
	 * Checks run in order: the one-day cooldown, a recorded rate button click, the per-scene limit
	 * of two shows, then timing. Zero prior shows pass at once, while a second show needs 3 days
	 * (259,200,000 ms) for rate scenes or 7 days for feedback scenes.
	 */
	public boolean shouldShow() {
		boolean shouldShow = false;
		BrowserLifecycle lifecycle = BrowserLifecycle.getInstance(context);
		PreferenceStore prefstore = PreferenceStore.getInstance(context);

		int showedtimes = prefstore.getDialogShowTimes(scene);
		if (wasShownRecently(prefstore)) {
			return false;
		}
		if (isRateScene() && lifecycle.getFiveStarDialogClickButton() == 1) {
			// Mark all rating scenes as done instead of showing the dialog
			prefstore.setShowTimesForType(100, DialogScene.ALL_RATE_SCENES);
			prefstore.setClickButtonCount(1, scene);
			return false;
		}
		if (isRateScene() && showedtimes >= 2) {
			return false;
		}else if(!isRateScene() && showedtimes >= 2){
			return false;
		}
		if (showedtimes == 0) {
			shouldShow = true;
		} else {
			long lastTime = prefstore.getDialogLastTime(scene);
			long currentTime = System.currentTimeMillis();
			if (isRateScene()) {
				if (showedtimes == 1
						&& (currentTime - lastTime > (1000 * 3600 * 24 * 3))) {
					shouldShow = true;
				}
			} else {
				if (showedtimes == 1
						&& (currentTime - lastTime > (1000 * 3600 * 24 * 7))) {
					shouldShow = true;
				}
			}
		}
		return shouldShow;
	}

	protected int getCountForMessage() {
		int count;
		int times;
		BrowserCloudConfig config = BrowserCloudConfig.getInstance();
		PreferenceStore prefstore = PreferenceStore.getInstance(context);
		// The porn ad-block scene uses its own counter, and every other scene uses the regular
		// ad-block counter.
		if(isPornAdblockScene())
			count = prefstore.getFivePornAdBlockNum();
		else
			count = prefstore.getFiveStarAdBlockNum();
		if (isRateScene()) {
			times = config.getRatingTimeThreshold(scene);
		} else {
			times = config.getFeedbackTimeThreshold(scene);
		}

		// For a non-negative count this lands in times..2*times-1; for example, count 12 with
		// times 5 gives 12%5+5 = 7. A zero threshold throws ArithmeticException.
		int countForMessage = count % (times) + times;
		return countForMessage;
	}
}
