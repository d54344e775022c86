/*
 * Single shared holder that forwards showAd and release to a NativeAdDelegate and exposes an
 * IADListener; when no delegate is set, either call only logs an error.
 */
package com.cmcm.onews.ad;

import android.widget.RelativeLayout;

import com.cmcm.onews.sdk.SdkLogger;

import java.util.Map;

public class NativeAdProvider {

	private NativeAdDelegate adProvider;
	private IADListener listener;

	private static NativeAdProvider sInstance = null;

	protected NativeAdProvider() {}

	/**
	 * Creates the instance on first use, checking null again inside the class lock so two racing
	 * first callers do not each construct one.
	 */
	public static NativeAdProvider getInstance() {
		if (sInstance == null) {
			synchronized (NativeAdProvider.class) {
				if (sInstance == null) {
					sInstance = new NativeAdProvider();
				}
			}
		}
		return sInstance;
	}

	public void showAd(RelativeLayout adLayout, Map<String, String> placement) {
		if (adProvider != null) {
			adProvider.showAd(adLayout, placement);
		} else {
			SdkLogger.logError("mAdProvider is null! please init NativeAdProvider");
		}
	}

	public IADListener getListener() {
		return listener;
	}

	public interface IADListener {
		void onAdShown();

		void onAdClicked();

		void onAdClosed();
	}

	public void release() {
		if (adProvider != null) {
			adProvider.release();
		} else {
			SdkLogger.logError("mAdProvider is null! please init NativeAdProvider");
		}
	}
}
