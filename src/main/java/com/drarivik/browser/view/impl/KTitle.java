/*
 * Title bar that inflates its own layout and, once inflation finishes, binds the left, right, edit
 * and done action views and the title text, exposing them through getters for callers to wire up.
 * Tapping the title closes the hosting screen. The app's toolkit and app-lock activities go
 * through their own back handling, and any other activity is finished with a custom exit
 * transition. An optional back listener is called for the cw id.
 */
package com.drarivik.browser.view.impl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.app_lock.lockpattern.BaseAppLockActivity;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

public class KTitle  extends RelativeLayout implements View.OnClickListener {
	public KTitle(Context context) {
		super(context);
		// Passing this as the root attaches the inflated children directly to this layout. Both
		// constructors do the same.
		inflate(getContext(), R.layout.cp, this);
	}
	public KTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.cp, this);
	}
	private LinearLayout actionLeftLayout;
	private LinearLayout actionRightLayout;
	private TextView actionDoneText;
	private TextView titleText;
	private ImageView actionLeftImage;
	private ImageView actionRightImage;
	private ImageView actionEditImage;
	private LinearLayout actionEditLayout;

	@Override
	protected void onFinishInflate() {
		// Until this runs every view field is null, so the getters return null and setTitle does
		// nothing.
		super.onFinishInflate();
		actionLeftLayout = (LinearLayout) findViewById(R.id.p);
		actionRightLayout = (LinearLayout) findViewById(R.id.s);
		actionEditLayout = (LinearLayout) findViewById(R.id.m);
		actionEditImage = (ImageView) findViewById(R.id.l);
		actionLeftImage =(ImageView) findViewById(R.id.o);
		actionRightImage =(ImageView) findViewById(R.id.q);
		actionDoneText =(TextView) findViewById(R.id.k);
		titleText =(TextView) findViewById(R.id.rx);
		// Only the title text is wired to this class here. The other ids reach onClick only if a
		// caller registers this view as their click listener.
		titleText.setOnClickListener(this);
	}

	public LinearLayout getActionLeftLayout() {
		return actionLeftLayout;
	}

	public LinearLayout getActionRightLayout() {
		return actionRightLayout;
	}

	public LinearLayout getActionEditLayout() {
		return actionEditLayout;
	}

	public ImageView getActionEdit() {
		return actionEditImage;
	}
	
	public ImageView getActionLeft() {
		return actionLeftImage;
	}
	public ImageView getActionRight() {
		return actionRightImage;
	}
	public TextView getActionDone() {
		return actionDoneText;
	}
	public TextView getTitleLayoutView() {
		return titleText;
	}
	public void setTitle(int titleStringId){
		if (titleText != null){
			titleText.setText(getContext().getString(titleStringId));
		}
	}

	public void setTitle(String title) {
		if (titleText != null){
			titleText.setText(title);
		}
	}
	
	/**
	 * Returns null when the title view has not been bound yet.
	 */
	public String getTitle() {
		if (titleText != null){
			return titleText.getText().toString();
		}
		return null;
	}
	
	private OnClickBackListener onClickBackListener = null;
	public static interface OnClickBackListener{
		public void onBack();
	}
	
	public void setOnClickBack(OnClickBackListener listener){
		onClickBackListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The cw case has no break, so after the back listener runs, control continues into the rx
		// branch and the activity is closed as well.
		switch (v.getId()) {
		case R.id.cw:
			if (null != onClickBackListener) {
				onClickBackListener.onBack();
			}
		case R.id.rx:
			Context context = getContext();
			// The two activity types are tested before plain Activity so they get onBackPressed. A
			// context that is not an Activity leads to no action.
			if (context instanceof ToolkitActivity || context instanceof BaseAppLockActivity) {
				((Activity)context).onBackPressed();
			} else if (context instanceof Activity) {
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.l, R.anim.o);
			}
			break;
		}
	}

}
