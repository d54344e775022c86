/*
 * Serializable value holder for a page's zoom scale, text-wrap scale and overview flag;
 * WebViewHistoryList fills it from a Bundle, where scale defaults to 1.0 and the text-wrap scale
 * defaults to the scale.
 */
package com.drarivik.browser.webdata;

import java.io.Serializable;

/**
 * 用于WebViewHistoryList中记录当前的scale，overview，以及textWrapScale
 * 
 */
public class ViewScaleState implements Serializable {
	/**
	 * 串行化需要
	 */
	private static final long serialVersionUID = 1850281443136004615L;

	private float scale;

	/** 当前的scale */
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	private float textWrapScale;

	/** 当前的textWrapScale */
	public float getTextWrapScale() {
		return textWrapScale;
	}

	public void setTextWrapScale(float textWrapScale) {
		this.textWrapScale = textWrapScale;
	}

	private boolean overview;

	/** 是否是Overview模式 */
	public boolean isOverview() {
		return overview;
	}

	public void setOverview(boolean overview) {
		this.overview = overview;
	}
}
