/*
 * Provides the detail page's error and loading overlay. The inflated layout holds two panels: a
 * no-network panel, which also contains the loading spinner, and a wrong-content-id panel with a
 * back button. showError makes the whole view visible and picks one panel. Inside the no-network
 * panel, showLoading and showNoNet switch between the spinner and the retry message, and they swap
 * the refresh button between its disabled and normal backgrounds. Click handling is left to
 * callers, who attach listeners to the refresh and back buttons.
 */
package com.cmcm.onews.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmcm.onews.sdk.OnewsResources.Drawables;
import com.cmcm.onews.sdk.OnewsResources.Ids;
import com.cmcm.onews.sdk.OnewsResources.Layouts;
import com.cmcm.onews.ui.detailpage.customstyle.ILoadErrorView;
import com.cmcm.onews.ui.wave.NewsItemRootLayout;

public class NewsDetailActivityErrView extends RelativeLayout implements
		ILoadErrorView {
	private LinearLayout loadingLayout;
	private LinearLayout noNetLayout;
	private RelativeLayout noNetRoot;
	private ImageView noNetIcon;
	private MareriaProgressBar progressBar;
	private NewsItemRootLayout refreshButton;
	private NewsItemRootLayout backButton;
	private RelativeLayout contentIdErrLayout;

	public NewsDetailActivityErrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true makes the layout's children children of this view,
		// which is why the findViewById calls below succeed.
		LayoutInflater.from(context).inflate(Layouts.onews__detail_page_err_layout, this, true);
		noNetRoot=(RelativeLayout) findViewById(Ids.rl_no_net_root);
		loadingLayout = (LinearLayout) findViewById(Ids.ll_loading);
		noNetLayout = (LinearLayout) findViewById(Ids.ll_no_net);
		noNetIcon=(ImageView) findViewById(Ids.iv_no_net);
		progressBar= (MareriaProgressBar) findViewById(Ids.progress);
		contentIdErrLayout=(RelativeLayout)findViewById(Ids.rl_contentid_error);
		refreshButton= (NewsItemRootLayout) findViewById(Ids.news_button_refresh);
		backButton= (NewsItemRootLayout) findViewById(Ids.news_button_back);
	}

	@Override
	public View getLoadErrorView() {
		return this;
	}

	@Override
	public void showError(LoadErrorType errorType) {
		// Any other error type changes nothing, so the view keeps whatever visibility it had.
		if (errorType == LoadErrorType.NO_NETWORK) {
			setVisibility(VISIBLE);
			setNoNetLayoutDisplay(true);
			setContentIdErrLayoutDisplay(false);
		} else if (errorType == LoadErrorType.WRONG_CONTENT_ID) {
			setVisibility(VISIBLE);
			setNoNetLayoutDisplay(false);
			setContentIdErrLayoutDisplay(true);
		}
	}

	/**
	 * This does not make the outer view visible. A prior showError(NO_NETWORK), or the caller,
	 * must do that first.
	 */
	public void showLoading() {
		refreshButton.setBackgroundResource(Drawables.onews_sdk_btn_try_disable);
		noNetRoot.setVisibility(VISIBLE);
		// INVISIBLE rather than GONE keeps the message layout's space reserved while the spinner
		// shows.
		noNetLayout.setVisibility(INVISIBLE);
		noNetIcon.setVisibility(GONE);
		loadingLayout.setVisibility(VISIBLE);
		progressBar.startAnimation();
	}
	
	/**
	 * This reverses showLoading and leaves noNetRoot visible. The refresh button goes back to its
	 * normal background, so it no longer looks disabled.
	 */
	public void showNoNet() {
		noNetLayout.setVisibility(VISIBLE);
		noNetIcon.setVisibility(VISIBLE);
		progressBar.stopAnimation();
		loadingLayout.setVisibility(GONE);
		refreshButton.setBackgroundResource(Drawables.onews_sdk_btn_try);
	}

	// Hides the whole error view
	@Override
	public void hideError() {
		// Panel and spinner states are left as they are, so the next showError must set them
		// again.
		setVisibility(GONE);
	}

	public void setNoNetLayoutDisplay(boolean show) {
		noNetRoot.setVisibility(show ? VISIBLE : GONE);
	}

	public void setContentIdErrLayoutDisplay(boolean show) {
		contentIdErrLayout.setVisibility(show ? VISIBLE : GONE);
	}

	public void setNewsRefreshBtnListener(OnClickListener listener) {
		// A null listener is ignored, so any listener set earlier stays attached.
		if (listener != null) {
			refreshButton.setOnClickListener(listener);
		}
	}

	public void setContentIdErrBackBtnListener(OnClickListener listener) {
		if (listener != null) {
			backButton.setOnClickListener(listener);
		}
	}
	
	public void setBlueBgToRefresh() {
		// The null check guards calls made before the inflated layout supplied this button.
		if (refreshButton != null) {
			
			refreshButton.setBackgroundResource(Drawables.onews_sdk_btn_try);
		}
	}
}
