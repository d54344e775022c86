/*
 * Builds a request for a channel's news from the fresh endpoint under the base URL and turns its
 * JSON reply into a NewsListResult. The three factory methods choose the refresh type and add a
 * maxtime or mintime bound. The constructor stores the arguments, builds the full URL at once and
 * installs RefreshResponseHandler as the HttpMsg listener. That handler parses text responses and
 * reports success, failure and finish to the caller's RefreshListener. Device and app parameters
 * are built once and cached in a static string shared by every request.
 */
package com.news.news;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.util.log.Logger;
import com.news.base.util.DeviceInfo;
import com.news.base.http.HttpError;
import com.news.base.http.HttpMsg;
import com.news.news.RefreshTypes.RefreshType;
import com.news.session.SessionManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsRefreshRequest extends HttpMsg {
	/**
	 * Instance initializers run before the constructor body, so baseUrl is already set when the
	 * constructor calls buildUrl.
	 */
	private final String baseUrl = UrlConfig.getBaseUrl();
	private long channelId;
	private int count;
	private RefreshType refreshType;
	private String extraQuery;
	/**
	 * Filled on first use and reused by all later requests; it is rebuilt only while empty, so
	 * later changes to locale, app version or session values never reach it while the class stays
	 * loaded.
	 */
	private static String commonParams = "";// 常用参数，多次用到，只生成一次
	private int page;
	private RefreshListener refreshListener;

	public static NewsRefreshRequest newPullDownRequest(long channelId, int count, long maxTime,
			int page, RefreshListener listener) {
		String extraQuery = "&maxtime=" + maxTime;
		return new NewsRefreshRequest(RefreshType.IndexPullDown, channelId, count, extraQuery, page, listener);
	}

	public static NewsRefreshRequest newRefreshRequest(long channelId, int count, RefreshListener listener) {
		// Page 0 and a null extra query mean the URL gets neither a page nor a time bound.
		return new NewsRefreshRequest(RefreshType.IndexRefresh, channelId, count, null, 0, listener);
	}

	public static NewsRefreshRequest newPullUpRequest(long channelId, int count, long minTime,
			int page, RefreshListener listener) {
		String extraQuery = "&mintime=" + minTime;
		return new NewsRefreshRequest(RefreshType.IndexPullUp, channelId, count, extraQuery, page, listener);
	}

	public NewsRefreshRequest(RefreshType refreshType, long channelId, int count,
	        String extraQuery, int page, RefreshListener listener) {
		this.refreshType = refreshType;
		this.extraQuery = extraQuery;
		this.page = page;
		this.refreshListener = listener;
		this.channelId = channelId;
		this.count = count;
		
		// The fields must be assigned before this call because buildUrl reads them, and the time
		// and network values are fixed here.
		setUrl(buildUrl());
		setListener(new RefreshResponseHandler());
	}

	private String buildUrl() {
		RefreshType refreshType = this.refreshType;
		long channelId = this.channelId;
		int page = this.page;
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl).append("fresh");
		sb.append("?cid=" + channelId);
		// Counts of 0 or less, and of 9999 or more, leave the count parameter out.
		if (count > 0 && count < 9999) {
			sb.append("&count=" + count); // add count
		}
		// Example with channel 5, count 20, pull-up with minTime 100 and page 2:
		// fresh?cid=5&count=20&atime=…&network=…, then the common parameters, then
		// &mintime=100&page=2.
		sb.append(buildQueryString());
		if (!TextUtils.isEmpty(extraQuery)) { // 拼接额外的参数，如maxTime（刷新类型为IndexPullDown）,minTime（刷新类型为IndexPullUp）...
			sb.append(extraQuery);
		}
		if (page > 0) {
			sb.append("&page=" + page);
		}
		String url = sb.toString();
		Logger.log("NewsRefreshRequest", refreshType + " url: " + url);
		return url;
	}

	private String buildQueryString() {
		Context context = SessionManager.getInstance().getContext();
		StringBuffer qs = new StringBuffer();
		// Seconds since the epoch, taken for each request, which is why it is kept out of the
		// cached common parameters.
		qs.append("&atime=").append((System.currentTimeMillis() / 1000));
		String network = DeviceInfo.getNetworkType(context);
		if (!TextUtils.isEmpty(network)) {
			qs.append("&network=" + network);
		}
		qs.append(buildCommonParams());
		return qs.toString();
	}

	private String buildCommonParams() {
		Context context = SessionManager.getInstance().getContext();
		if (TextUtils.isEmpty(commonParams)) { // 只生成一次
			StringBuffer qs = new StringBuffer();
			qs.append("&pf=android");
			qs.append("&lan=").append(URLEncoder.encode(Locale.getDefault().toString()));
			qs.append("&uuid=" + DeviceInfo.getUuid(context));
			qs.append("&appversion=" + DeviceInfo.getAppVersion(context));
			qs.append("&channelid=" + SessionManager.getInstance().getChannelId());
			// Only the locale and the device model are URL-encoded. The other values are appended as they are.
			qs.append("&devicemodel=" + URLEncoder.encode(Build.MODEL));
			qs.append("&osversion=" + Build.VERSION.RELEASE);
			qs.append("&sv=1.0");
			qs.append("&ccode=-1");
			qs.append("&productid=" + (int) SessionManager.getInstance().getProductId());
			commonParams = qs.toString();
		}
		return commonParams;
	}

	public class RefreshResponseHandler extends HttpMsg.ListenerAdapter {
		@Override
		public void onTextResponse(int code, HashMap<String, String> headers, int length,
				String contents) {
			Logger.log("NewsRefreshRequest", "onResponse: " + contents);
			try {
				JSONObject jo = new JSONObject(contents);
				// optInt yields 0 when errno is missing or not numeric, so such replies are
				// treated as success.
				int errno = jo.optInt("errno");
				if (errno == 0) {
					NewsItem.ItemSource newsSource = RefreshTypes.getItemSource(refreshType);
					NewsListResult result = NewsParser.parse(refreshType, jo, page);
					result.setStatus(NewsListResult.ResultStatus.OK);
					result.setSource(newsSource);
					refreshListener.onSuccess(refreshType, result);
				} else {
					refreshListener.onFailure(refreshType, new Exception("errno = " + errno));
				}
			} catch (JSONException e) {
				refreshListener.onFailure(refreshType, e);
			}
		}

		@Override
		public void onError(HttpError error) {
			Logger.log("NewsRefreshRequest", "onError:", error);
			refreshListener.onFailure(refreshType, error);
		}

		@Override
		public void onFinish() {
			if (refreshListener != null) {
					refreshListener.onFinish();
			}
		}
	}

    /**
     * Package-private, so only classes in com.news.news can implement it and receive refresh
     * results.
     */
    interface RefreshListener {
		void onSuccess(RefreshType refreshType, NewsListResult result);

		void onFailure(RefreshType refreshType, Exception error);

		void onFinish();
	}
}
