/*
 * A frame layout for the news area that follows night mode, tracks its own visibility and records
 * vertical touch movement. Night mode is kept in a static field, so all instances and the
 * adapter's separator lookup share one value. That value changes on each NIGHT_MODE_CHANGED
 * notification received while the view is attached to a window. After inflation the view sets
 * itself up once through the news controller, then applies the night mode from settings.
 */
package com.drarivik.browser.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.StatsReporter2;
import com.drarivik.browser.events.BaseEvent;
import com.drarivik.browser.events.ConfigEvent;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.pbnews.NewsController;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.util.List;

import org.chromium.base.ApiCompatibilityUtils;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class NewsListView extends FrameLayout implements
		NotificationService.Listener {
	public static class RefreshEvent extends BaseEvent {
	}

	public static enum NewsError {
		NO_ERROR, NET_ERROR, OTHER_ERROR
	}

	private int upY;
	private int downY;
	// 1 for night and 0 for day; read through getNightMode and passed to the background resource
	// lookup.
	private static int nightMode = 0;

	public static int getNightMode() {
		return nightMode;
	}

	// Only an up event at a different height from the down event re-reads the current page; a tap
	// with no vertical movement leaves currentPageIndex unchanged.
	private void updateCurrentPage() {
		int newScroll = upY - downY;
		if (newScroll == 0)
			return;
		int newPage = Integer.parseInt(getCurrentPage());
		if (currentPageIndex != newPage) {
			currentPageIndex = newPage;
		}
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		NewsModule.init();
	}

	private int visibilityState = -1;

	public int getMyVisibility() {
		return visibilityState;
	}

	public NewsError errorState = NewsError.NO_ERROR;

	private boolean viewInitialized = false;
	private int currentPageIndex = -1;
	private int scrollPosition = 0;
	private View rootView;
	private MainController mainController;
	private long touchDownTime = 0;
	private long lastTimestamp = 0;
	private void setLayoutStyle(int mode) {
		ApiCompatibilityUtils
				.setBackgroundForView(
						this,
						getContext()
								.getResources()
								.getDrawable(
										NewsBackgroundRes.getResId(mode, 1)));
	}

	private boolean visibleFlag = false;

	// The flag and the debug log change only when the new value differs from the current one.
	private void setVisible(boolean setVisible) {

		if (isVisibleState() != setVisible) {
			if (DebugLog.debugEnabled) {
				DebugLog.log("NewsListView", "Set visible: " + setVisible);
			}
			visibleFlag = setVisible;
		}
	}

	public void registerListener() {
		NotificationService.getInstance().register(
				NotificationService.NIGHT_MODE_CHANGED, this);
	}

	private void unregisterListener() {
		NotificationService.getInstance().unregister(
				NotificationService.NIGHT_MODE_CHANGED, this);
	}

	// Updates the shared static value before applying the background, so every instance sees the
	// new mode on its next lookup.
	public void setNightMode(boolean mode) {
		nightMode = mode ? 1 : 0;
		setLayoutStyle(nightMode);
	}

	public boolean isVisibleState() {
		return visibleFlag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) event.getY();
			// Only the first down event sets the time; later downs keep the earliest value.
			if (touchDownTime == 0) {
				touchDownTime = System.currentTimeMillis();
			}
			break;
		case MotionEvent.ACTION_UP:
			upY = (int) event.getY();
			updateCurrentPage();
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	public String getCurrentPage() {
		return "0";
	}

	public int getFirstVisiblePosition() {
		return 0;
	}

	public int getListViewY() {
		return 0;
	}

	@Override
	public void notify(int id, Object arg1, Object arg2) {
		if (id == NotificationService.NIGHT_MODE_CHANGED) {
			setNightMode((Boolean) arg1);
		}
	}

	private NewsController newsController;

	// Registration follows attachment and removal follows detachment, so notifications arrive only
	// while the view is in a window.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterListener();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only changes to this view itself count; changes to an ancestor do not update the flag.
		if (changedView == this) {
			setVisible(visibility == VISIBLE);
		}
	}

	// A config change asks for a refresh only while this view is visible.
	public void onEventMainThread(ConfigEvent event) {
		if (isVisibleState())
			mainController.getEventBus().post(new RefreshEvent());
	}

	// Runs once per instance. The view starts hidden, the controller is built on the main event
	// bus, and when the controller is available the first load is reported and started.
	private void initNewsTokens() {
		if (viewInitialized == false) {
			mainController = BrowserActivity.getInstance().getMainController();
			rootView = this;
			rootView.setVisibility(GONE);
			newsController = new NewsController(mainController.getEventBus());

			if (newsController.isAvailable()) {
				StatsReporter2.report((short) StatsReporter2.TYPE, (byte) 0,
						StatsReporter2.ACTION, (byte) 0, StatsReporter2.PAGE);
				newsController.loadFirst();
			}

			if (newsController.isAvailable()) {
				List<INewsToken> news_tokens = newsController
						.getSelectedChannels();
				int position = 0;
				for (INewsToken t : news_tokens) {
					View channelToken = LayoutInflater
							.from(mainController.getContext()).inflate(
									R.layout.gf, null, false);
					TextView tv = (TextView) ViewUtils.findView(channelToken,
							R.id.a2p);
					tv.setText(t.getName());
					// The first channel gets one color and bold text, and each later channel gets
					// another color.
					if (position == 0) {
						tv.setTextColor(ContextCompat.getColor(
								mainController.getContext(), R.color.hv));
						tv.setTypeface(null, Typeface.BOLD);
					} else {
						tv.setTextColor(ContextCompat.getColor(
								mainController.getContext(), R.color.i1));
					}
					position++;
				}
			}
			viewInitialized = true;
		}
	}

	// Setup has to run first because it fetches the main controller; night mode is then applied
	// from settings.
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initNewsTokens();
		setNightMode(SettingsModel.getInstance().isNightMode());
	}
}
