/*
 * A RelativeLayout that inflates a fixed layout into itself and sets it up from styled attributes:
 * a back label, a title, an optional text action and an optional custom view inflated into a
 * center frame. initViews looks up the child views once and the getters return them, while the red
 * point setters look up their views by id on each call.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenex.res.AttrStyleables;
import com.telbenex.cc.R;

public class TitleBar extends RelativeLayout {

	private TextView titleView;

	private IconFontTextView firstActionView;
	private IconFontTextView secondActionView;
	private TextView actionView;
	private LinearLayout backActionView;
	private FrameLayout centerView;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to the TitleBar, so the lookups below
		// search inside it.
		View layout = inflater.inflate(R.layout.ap, this);
		titleView = (TextView) layout.findViewById(R.id.gk);
		firstActionView = (IconFontTextView) layout
				.findViewById(R.id.gn);
		secondActionView = (IconFontTextView) layout
				.findViewById(R.id.gq);
		actionView = (TextView) layout.findViewById(R.id.gm);
		backActionView = (LinearLayout) layout
				.findViewById(R.id.gh);
		centerView = (FrameLayout) layout.findViewById(R.id.gg);

		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrStyleables.StyleAttrs.TitleBar);
		try {
			String backTitle = a.getString(2);
			// The back label is replaced only when the attribute is non-empty; otherwise the
			// layout's own text stays.
			if (!TextUtils.isEmpty(backTitle)) {
				TextView backText = (TextView) layout
						.findViewById(R.id.gi);
				backText.setText(backTitle);
			}
			String title = a.getString(4);
			// A missing title attribute gives null, which TextView shows as empty text.
			titleView.setText(title);
			String action = a.getString(1);
			// An empty action hides the view with GONE, so it takes no space in the bar.
			if (TextUtils.isEmpty(action)) {
				actionView.setVisibility(View.GONE);
			} else {
				actionView.setVisibility(View.VISIBLE);
				actionView.setText(action);
			}
			int centerLayout = a.getResourceId(3, 0);
			// 0 means no center layout was given, so the frame is hidden.
			if (centerLayout == 0) {
				centerView.setVisibility(View.GONE);
			} else {
				try {
					// An inflate failure is swallowed and the frame is still made visible,
					// possibly empty.
					inflater.inflate(centerLayout, centerView);
				} catch (Exception e) {

				}
				centerView.setVisibility(View.VISIBLE);
			}
		} finally {
			// Recycled in finally so the array is released even if a lookup or inflate above
			// throws.
			a.recycle();
		}

	}

	public void setFirstActionItemVisibility(int visibility) {
		firstActionView.setVisibility(visibility);
	}

	/**
	 * 第一个按钮上的小红点显示/隐藏
	 * @param visible
	 */
	public void setFirstActionRedPointVisibility(int visible) {
		// Looked up by id on each call rather than cached in a field.
		this.findViewById(R.id.go).setVisibility(visible);
	}

	/**
	 * 第二个按钮上的小红点显示/隐藏
	 * @param visible
	 */
	public void setSecondActionRedPointVisibility(int visible) {
		this.findViewById(R.id.gr).setVisibility(visible);
	}

	/**
	 * 右侧文字上的小红点显示/隐藏
	 * @param visible
	 */
	public void setActionRedPointVisibility(int visible) {
		this.findViewById(R.id.gl).setVisibility(visible);
	}
	
	public View getFirstActionView() {
		return firstActionView;
	}

	
	public View getTitleView() {
		return titleView;
	}

	public View getSecondActionView() {
		return secondActionView;
	}

	public TextView getActionView() {
		return actionView;
	}

	public View getBackActionView() {
		return backActionView;
	}

	public FrameLayout getCenterView() {
		return centerView;
	}
}
