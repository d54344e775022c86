/*
 * Inflates a header holding a host title field, a back button, a speed-up toggle and a
 * WebProgressBar, and forwards taps to OnSpeedUpHeaderClickListener. The toggle keeps mode 1 (on)
 * or 2 (off), starting at 2; each tap flips the mode, notifies the listener with the new state,
 * then redraws the icon. setMode changes the mode and icon without notifying the listener.
 */
package com.cmcm.onews.ui.detailpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.onews.sdk.OnewsResources;

public class DetailViewSpeedUpHeader {
	private View rootView = null;
	private Context context = null;
	private EditText hostTitleEdit = null;
	private ImageView backButton = null;
	private ImageView speedUpButton = null;
	private WebProgressBar progressBar;
	private OnSpeedUpHeaderClickListener clickListener = null;
	// 1: speed-up mode on, 2: speed-up mode off
	private int mode;

	public DetailViewSpeedUpHeader(Context ctx) {
		this.context = ctx;
		inflateHeader(context);
	}

	private void inflateHeader(Context context) {
		rootView = LayoutInflater.from(context).inflate(OnewsResources.Layouts.onews_feeds_layout_speed_up_header, null);

		if(null != rootView) {
			hostTitleEdit = (EditText)rootView.findViewById(OnewsResources.Ids.feed_host_title);
			backButton = (ImageView)rootView.findViewById(OnewsResources.Ids.feed_back_btn);
			speedUpButton = (ImageView)rootView.findViewById(OnewsResources.Ids.feed_speed_up_btn);
			speedUpButton.setImageDrawable(this.context.getResources().getDrawable(OnewsResources.Drawables.onews_icon_instant_view_m));
			// ImageView.setAlpha(int) takes 0–255, so 52 dims the off icon and 255 in
			// updateSpeedUpIcon draws it fully opaque.
			speedUpButton.setAlpha(52);
			progressBar = (WebProgressBar) rootView.findViewById(OnewsResources.Ids.progress_bar);
			mode = 2;
			
			speedUpButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Any mode other than 1 becomes 1; for example, after setMode(0) a tap turns
					// speed-up on.
					if (mode == 1) {
						mode = 2;
					} else {
						mode = 1;
					}
					if (clickListener != null) {
						clickListener.onSpeedUpToggle(mode == 1);
					}
					updateSpeedUpIcon();
				}
			});
			
			backButton.setOnClickListener(new OnClickListener() {
				@Override					
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onBackClick();
					}
				}
			});
		}
	}
	
	private void updateSpeedUpIcon() {
		// Modes other than 1 or 2 leave the icon as it is.
		switch (mode) {
		case 1:
			speedUpButton.setImageDrawable(context.getResources().getDrawable(OnewsResources.Drawables.onews_icon_instant_view_on_m));
			speedUpButton.setAlpha(255);
			break;
		case 2:
			speedUpButton.setImageDrawable(context.getResources().getDrawable(OnewsResources.Drawables.onews_icon_instant_view_m));
			speedUpButton.setAlpha(52);
			break;
		}
	}
	
	public ImageView getSpeedUpButton() {
		return speedUpButton;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		updateSpeedUpIcon();
	}
	
	public void setClickListener(OnSpeedUpHeaderClickListener listener) {
	    this.clickListener = listener;
	}
	
	public View getRootView() {
		return rootView;
	}

	public WebProgressBar getProgressBar() {
		return progressBar;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Returns the EditText under the TextView type.
	 */
	public TextView getHostTitle() {
		return hostTitleEdit;
	}

	public interface OnSpeedUpHeaderClickListener {
	    public void onBackClick();

	    public void onSpeedUpToggle(boolean speedUpOn);
	}
}
