/*
 * Shows or hides an ad-source indicator for a native ad and recolors an optional caption TextView.
 * setAd resets the view to visible and hands the ad to processAd. Ads whose type starts with "fb"
 * highlight the caption and keep the view shown, while any other type hides the view. Failures
 * while inspecting the ad are logged and leave the view visible.
 */
package com.cmcm.ad.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.drarivik.browser.utils.BrowserLog;

public class AdIndicatorView extends RelativeLayout {

	private static String TAG = "AdIndicatorVIew";
	
	private INativeAd ad;
	private int indicatorSize;
	private TextView textView;
	private ISsIndicatorIconClickAction clickAction = null;
	
	
	public void setSsIndicatorIconClickAction(ISsIndicatorIconClickAction clickAction){
		this.clickAction = clickAction;
	}
	 
	
	private Context context;
	
	public AdIndicatorView(Context context) {
		super(context);
		textView = null;
		indicatorSize = 12;
		this.context = context;
	}
	
	public AdIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = null;
		indicatorSize = 12;
		this.context = context;
	}
	
	public AdIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textView = null;
		indicatorSize = 12;
		this.context = context;
	}
	
	public void setIndicatorSize(int indicatorSize) {
		this.indicatorSize = indicatorSize;
	}
	
	/**
	 * Only the first TextView argument is used, and it is reset to the neutral color. Calling with
	 * none keeps the one stored by an earlier call, which processAd may still highlight.
	 */
	public void setAd(INativeAd nativeAd, TextView ...tv) {
		if ( null != tv && tv.length > 0) {
			textView = tv[0];
			if (null != textView) {
				textView.setTextColor(Color.parseColor("#d5d5d5"));
			}
		}
		this.removeAllViews();
		ad = nativeAd;
		this.setVisibility(VISIBLE);
		// A null ad or a null ad type throws inside processAd and ends up here, so the view stays
		// VISIBLE with no children.
		try {
			processAd(ad);
		} catch(Exception e) {
			BrowserLog.debug(TAG, "process ad failed!");
		}
	}
	
	private void processAd(INativeAd ad) {
		String adTypeName = ad.getAdType();
		BrowserLog.debug(TAG, "adTypeName=" + adTypeName);
		if (adTypeName.startsWith("fb")) {
			BrowserLog.debug(TAG, "process fb ad");
			highlightText();
			if (NativeAd.class.isInstance(ad.getAdObject())) {
				NativeAd nativeAd = (NativeAd) ad.getAdObject();
				BrowserLog.debug(TAG, "add fb ad indicator");
			}
		} else {
			BrowserLog.debug(TAG, "no indicator to show");
			this.setVisibility(GONE);
		}
	}
	
	
	private void highlightText() {
		if (null != textView) {
			textView.setTextColor(Color.parseColor("#01ACCA"));
		}
	}
	
	public interface ISsIndicatorIconClickAction {
	}
}
