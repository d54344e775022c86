/*
 * Serializable container for page history: a list of WebHistoryItem2 entries, a current index and
 * a step count, each set independently by callers.
 */
package com.drarivik.browser.webdata;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageHistoryData implements Serializable {
	private static final long serialVersionUID = 5734329714827914416L;

	private int currentIndex;
	private int stepCount;
	private List<WebHistoryItem2> items = new ArrayList<WebHistoryItem2>();

	/**
	 * Returns the live list, so changes made by the caller alter this object.
	 */
	public List<WebHistoryItem2> getItems() {
		return items;
	}

	public void addItem(WebHistoryItem2 item) {
		this.items.add(item);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getStepCount() {
		return stepCount;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	/**
	 * True on API level 14 and above.
	 */
	public static boolean isIcsOrLater() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return true;
		}
		return false;
	}
}
