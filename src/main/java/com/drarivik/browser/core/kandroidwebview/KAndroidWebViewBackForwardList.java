/*
 * Wraps a platform WebBackForwardList in the IKWebBackForwardList interface and tolerates a null
 * list: the index and size then read 0, and item lookups return null. Every item lookup builds a
 * new KAndroidWebHistoryItem around the platform item, so two calls never return the same object.
 * Each getter on the item wrapper likewise guards against a null platform item, returning null for
 * strings and favicons and 0 for the id.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.drarivik.browser.core.apis.IKWebBackForwardList;
import com.drarivik.browser.core.apis.IKWebHistoryItem;

class KAndroidWebViewBackForwardList implements IKWebBackForwardList {
	private WebBackForwardList mWebBackForwardList;
	public KAndroidWebViewBackForwardList(
			WebBackForwardList webBackForwardList) {
		this.mWebBackForwardList = webBackForwardList;
	}

	@Override
	public int getCurrentIndex() {
		// Reports 0 when there is no list, the same value it gives for a real list positioned at
		// its first entry.
		return mWebBackForwardList != null ? mWebBackForwardList
				.getCurrentIndex() : 0;
	}

	@Override
	public IKWebHistoryItem getCurrentItem() {
		if (mWebBackForwardList == null) {
			return null;
		}
		WebHistoryItem webHistoryItem = mWebBackForwardList.getCurrentItem();
		return webHistoryItem != null ? new KAndroidWebHistoryItem(
				webHistoryItem) : null;
	}

	@Override
	public IKWebHistoryItem getItemAtIndex(int index) {
		if (mWebBackForwardList == null) {
			return null;
		}
		// The index is passed through unchecked, and a null platform item becomes null instead of
		// a wrapper.
		WebHistoryItem webHistoryItem = mWebBackForwardList
				.getItemAtIndex(index);
		return webHistoryItem != null ? new KAndroidWebHistoryItem(
				webHistoryItem) : null;
	}

	@Override
	public int getSize() {
		return mWebBackForwardList != null ? mWebBackForwardList.getSize() : 0;
	}

	private class KAndroidWebHistoryItem implements IKWebHistoryItem {
		private WebHistoryItem mWebHistoryItem;

		public KAndroidWebHistoryItem(WebHistoryItem webHistoryItem) {
			this.mWebHistoryItem = webHistoryItem;
		}

		@Override
		public Bitmap getFavicon() {
			return mWebHistoryItem != null ? mWebHistoryItem.getFavicon()
					: null;
		}

		@Deprecated
	    public int getId() {
			return mWebHistoryItem != null ? mWebHistoryItem.getId() : 0;
	    }

		@Override
		public String getOriginalUrl() {
			return mWebHistoryItem != null ? mWebHistoryItem.getOriginalUrl()
					: null;
		}

		@Override
		public String getTitle() {
			return mWebHistoryItem != null ? mWebHistoryItem.getTitle() : null;
		}

		@Override
		public String getUrl() {
			return mWebHistoryItem != null ? mWebHistoryItem.getUrl() : null;
		}
	}
}
