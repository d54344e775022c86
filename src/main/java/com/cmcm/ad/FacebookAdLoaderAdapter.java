/*
 * Native ad adapter for the "fb" key. loadNativeAd posts a Runnable that builds a FacebookNativeAd
 * from the input map and starts it, and that object registers itself as the Facebook listener. A
 * load whose Ad matches the held NativeAd copies title, images and text into the base ad, reports
 * timing and completeness, then notifies loaded. Exceptions in load and SDK errors are reported
 * and notified as failures.
 */
package com.cmcm.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.PinkiePie;
import com.cmcm.cmadsdk.adsdk.adapter.NativeloaderAdapter;
import com.cmcm.cmadsdk.adsdk.base.CMBaseNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserUtils;

import java.util.Map;

public class FacebookAdLoaderAdapter extends NativeloaderAdapter{
	private static final String TAG = "FacebookAdLoaderAdapter";

	@Override
	public String getAdKeyType() {
		return "fb";
	}

	@Override
	public String getReportPkgName(String pkg) {
		return pkg;
	}

	@Override
	public int getReportRes(String res) {
		return 0;
	}

	@Override
	public long getDefaultCacheTime() {
		// Cached ads default to one hour: 60 × 60 × 1000 = 3,600,000 ms.
		return 60 * 60 * 1000L;
	}

	@Override
	public void loadNativeAd(@NonNull final Context context, @NonNull final Map<String, Object> inputParameter) {

		// The ad is built and started inside a Runnable handed to ThreadManager.post, not directly
		// in this call.
		ThreadManager.post(0, new Runnable() {
			@Override
			public void run() {
				FacebookNativeAd nativeAd = new FacebookNativeAd(context, inputParameter);
				nativeAd.load();
			}
		});
	}

	private class FacebookNativeAd extends CMBaseNativeAd implements AdListener{
		private Context context;
		private String placementId;
		private NativeAd nativeAd;
		private String juhePosId;
		private String adName;
		private String adWeight;
		private int requestFrom;

		/**
		 * Settings come from fixed keys; request_from is unboxed to int, so a missing entry throws
		 * NullPointerException and a non-Integer value throws ClassCastException, both before
		 * load's try block.
		 */
		private FacebookNativeAd(Context context, Map<String, Object> inputParameter) {
			this.context = context;
			juhePosId = (String)inputParameter.get("juhe_posid");
			placementId = (String)inputParameter.get("placementid");
			adName = (String)inputParameter.get("ad_name");
			adWeight = (String)inputParameter.get("ad_weight");
			requestFrom = (int)inputParameter.get("request_from");
		}


		/**
		 * Any Throwable here is reported together with the SDK version and turned into a failure
		 * notification with the exception text.
		 */
		private void load() {
			try {
				nativeAd = new NativeAd(context, placementId);
				nativeAd.setAdListener(this);
				PinkiePie.DianePie();
				// The request is reported only when the steps above did not throw.
				AdReport.reportAd((byte) 1, requestFrom, adName, juhePosId);
			} catch(Throwable exception) {
				ReportGate.report((byte) 22, "errorMsg = " + exception.getMessage() + " sdkVersion = " + BrowserUtils.getSdkVersion());
				notifyNativeAdFailed(exception.toString());
			}
		}

		@Override
		public String getAdTypeName() {
			return "fb";
		}

		@Override
		public boolean registerViewForInteraction(ViewGroup containerView, AdViewHolder adViewHolder) {
			if(containerView == null) {
				return false;
			}
			nativeAd.registerViewForInteraction(containerView);
			return true;
		}

		@Override
		public Object getAdObject() {
			return nativeAd;
		}

		@Override
		public void onAdClicked(Ad ad) {
			notifyAdClicked(this);
		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Callbacks for any Ad other than the one created in load are ignored.
			if (ad == nativeAd) {
				fillAdInfo();
				notifyNativeAdLoaded(this);
			}
		}

		@Override
		public void onError(Ad ad, AdError error) {
			ReportGate.report((byte) 13, error.getErrorMessage());
			notifyNativeAdFailed(error.getErrorMessage());
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}

		/**
		 * Copies SDK fields into the base ad, then reports elapsed time since AdRequestRecorder's
		 * request time for this position id, tagged "info_not_complete" if title, cover URL or
		 * icon URL is empty. Example: request at 1,000 ms, load at 1,750 ms reports "750".
		 */
		private void fillAdInfo() {

			setCreateTime(System.currentTimeMillis());
			setWeight(adWeight);
			setAdBody(nativeAd.getAdBody());
			// Cover and icon images are dereferenced directly, so an ad lacking either throws
			// here, before notifyNativeAdLoaded runs.
			setAdCoverImageUrl(nativeAd.getAdCoverImage().getUrl());
			setAdIconUrl(nativeAd.getAdIcon().getUrl());
			setAdTitle(nativeAd.getAdTitle());
			setAdCallToAction(nativeAd.getAdCallToAction());
			setAdSocialContext(nativeAd.getAdSocialContext());

			String preReason;
			if (TextUtils.isEmpty(getAdTitle()) || TextUtils.isEmpty(getAdCoverImageUrl()) || TextUtils.isEmpty(getAdIconUrl())) {
				preReason = "info_not_complete";
			} else {
				preReason = "info_complete";
			}
			AdReport.reportAdWithReserve((byte) 2, requestFrom, adName, juhePosId, "", String.valueOf(System.currentTimeMillis() - AdRequestRecorder.getInstance().getRequestTime(juhePosId)),preReason);
		}
	}
}
