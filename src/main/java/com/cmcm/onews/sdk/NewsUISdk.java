/*
 * Singleton enum holding the UI layer's hooks and state for opening news detail pages. init moves
 * NewsSdk to its overseas context and then sets up the bitmap cache and optional background
 * fetches. openNews turns the item's hex action string into a type and calls openNewsByType. That
 * method first offers the request to the customOpenNews hook and otherwise dispatches on the type:
 * a web-view detail, a one-page detail, or an external VIEW intent. It marks the item read when
 * one of those handles it. Detail activities are tracked in a list under a lock so finishAll can
 * close them together.
 */
package com.cmcm.onews.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.onews.bitmapcache.BitmapCache;
import com.cmcm.onews.bitmapcache.BitmapCacheConfig;
import com.cmcm.onews.infoc.InfocCallBack;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.service.LocalServiceSdk;
import com.cmcm.onews.ui.NewsOnePageDetailActivity;
import com.cmcm.onews.ui.NewsWebViewDetailActivity;
import com.cmcm.onews.util.BackgroundThread;
import com.cmcm.onews.util.DeviceIdUtil;
import com.cmcm.onews.util.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

public enum NewsUISdk {
	/**
	 * 单例模式
	 */
	@Deprecated
	INSTAMCE;
	/**
	 * 实际操作的实例
	 */
	public static final NewsUISdk INSTANCE_ALIAS = INSTAMCE;
	/**
	 * 在打开详情页面的时候上报用户操作的统计模块
	 */
	private InfocCallBack infocCallBack;
	private OpenAppMarketListener appMarketListener;
	/**
	 * 详情页返回的回调
	 */
	OnBackClickListener backClickListener = null;
	private IWebViewClientProxy webViewClientProxy;
	/**
	 * 上报的回调
	 */
	private IInfcReportCallback reportCallback;
	/**
	 * 详情页的个性化处理
	 */
    CustomOpenNews customOpenNews = null;
	/**
	 * 打开浏览器的监听
	 */
    OpenBrowserListener openBrowserListener = null;
	/**
	 * 自定义的相关的flag
	 */
	int flags = 0;
    /**
     * Every method is empty, so detailCloseListener is non-null by default and callers such as
     * case 16 need no null check.
     */
    OnDetailCloseListener defaultDetailCloseListener = new OnDetailCloseListener() {
		@Override
		public void onDetailClosed(Activity activity) {

		}

		@Override
		public void onDetailIntentClosed(Intent intent) {

		}

		@Override
		public void onDetailActivityFinished(Activity activity) {

		}

		@Override
		public void onActivityLaunched(Intent intent) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}
	};
    OnDetailCloseListener detailCloseListener = defaultDetailCloseListener;
    UIConfig uiConfig = null;

	/**
	 * Always accessed under lock.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	private Object lock = new Object();
	/**
	 * Thirty seconds.
	 */
	private long timeoutMs = 30000L;
	private boolean serviceEnabled = false;
	private boolean newsCacheEnabled = true;
	private boolean preloadEnabled = true;
	public IONewsScenarioHeaderCallback scenarioHeaderCallback;

	/**
	 * the interface which allow developer to display view on the header of
	 * content list.
	 */
	public interface IONewsScenarioHeaderCallback {
		public View getHeaderView(ONewsScenario scenario);
	}

	

	
    /**
     * 获取详情页返回的回调
     */
	public OnBackClickListener getBackClickListener() {
		return backClickListener;
	}


	public static interface OnDetailCloseListener {
		public void onDetailClosed(Activity activity);
		public void onDetailIntentClosed(Intent intent);
		public void onDetailActivityFinished(Activity activity);
		/** A detail activity was started with this intent (or is about to be). */
		public void onActivityLaunched(Intent intent);
		public void onActivityPaused(Activity activity);
		public void onActivityResumed(Activity activity);
	}

	/**
	 * 初始化SDK的相关参数
	 */
	public NewsUISdk init(Context context) {
		// Must run before initCaches, because it sets the context and the host flag that
		// initCaches reads.
		NewsSdk.LEGACY_INSTANCE.setOverseasContext(context);
		initCaches(context);
		return this;
	}

	private void initCaches(final Context context) {
		BitmapCache.init(context);

		//初始化bitmap目录 
		BitmapCacheConfig.initDir(context,"news_v3"); 

		// On the init path setOverseasContext has just set useDefaultHost to false, so this test
		// and the token test below are false and neither fetch is posted.
		if (NewsSdk.INSTANCE.isUseDefaultHost()) {
			BackgroundThread.post(new Runnable() {
				@Override
				public void run() {
					NewsSdk.INSTANCE.fetchUserProfile();
				}
			});
		} 
		//初始化token
		if (NewsSdk.INSTANCE.isUseDefaultHost() && "1".equals(NewsSdk.INSTANCE.getReportKey())) {
			BackgroundThread.post(new Runnable() {
				@Override
				public void run() {
                  String token =  NewsSdk.INSTANCE.getHttpToken();
                  DisplayInfo.getInstance(context).setToken(token);
				}
			});
		}
	}




	public static interface CustomOpenNews {
		public boolean openCustom(Context context, ONewsScenario scenario, ONews news, int action, int subType);
	}

	public static interface OpenBrowserListener {
		public boolean openInBrowser(String url);
	}

	public static interface OpenAppMarketListener {
		public boolean openAppMarket(Context context, String packageName);
	}

	public static interface OnBackClickListener {
		public boolean onBackClick(Activity detailActivity);
	}

	/**
	 * 添加打开详情页时使用的flag
	 */
	public void addFlags(int flag) {
		// Bits only accumulate and are never cleared; adding 4 and then 8 leaves 12. The value is
		// passed to every detail launch and external intent.
		flags = flags | flag;
	}


	/**
	 * 上报新闻的事件参数信息
	 */
	public void reportNewsEvent(long timestamp, ONews news, ONewsScenario scenario) {
		if(infocCallBack != null){
			infocCallBack.report(timestamp, news, scenario);
		}
	}
    /**
     * 记录打开的Activity, 超过两个时先清空
     */
	public void addActivity(Activity activity) {
		synchronized (lock) {
			// A list that already holds three entries is emptied before the new one is added, so
			// it never exceeds three. Duplicates are skipped.
			if (activities.size() > 2) {
				activities.clear();
			}
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		}
	}
	@UiThread
	public void setServiceEnabled(boolean enabled) {
		// LocalServiceSdk is notified only when the value actually changes.
		if (this.serviceEnabled != enabled) {
			this.serviceEnabled = enabled;
			LocalServiceSdk.setEnabled(this.serviceEnabled);
		}
	}
    /**
     * 开启详情页面
     */
	public boolean openNews(Context context, ONewsScenario scenario, ONews news) {
		try {
			// "0x1" parses as 1 (web detail) and "10" as 16 (external view). A null or non-hex
			// action throws, and the exception is caught below so the method returns false.
			int action = news.getAction().startsWith("0x") ? 
					Integer.parseInt(news.getAction().substring(2), 16) : 
						Integer.parseInt(news.getAction(), 16);
			return openNewsByType(context, scenario, news, action, NewsSdk.LEGACY_INSTANCE.getMaxCount());
		} catch (Exception e) { 
			return false;
		}

	}
    /**
     * 点击相应的请求打开新闻详情页面
     */
	public boolean openNewsByType(Context context, ONewsScenario scenario, ONews news, int type, int max_count
			) { 
		boolean result = false;
		// A hook that returns true ends handling at once, before the read-marking step at the end.
		// A hook that returns false falls through to the built-in types.
		if (customOpenNews != null) {
			result = customOpenNews.openCustom(context, scenario, news, type, max_count);
			if (result) {
				return result;
			}
		}
		switch(type) {
		// 网页详情
		case 1:
		// Treated like type 1. An empty original URL returns false without marking the item read.
		case 262144:

			if(TextUtils.isEmpty(news.getOriginalUrl())){
				return false;
			}
			NewsWebViewDetailActivity.start(context, news, scenario, flags);

			result =true;
			break; 

		// 单页详情
		case 2: 
			NewsOnePageDetailActivity.launch(context, news, scenario, max_count, flags);
			result = true;
			break; 

		// Opens the same one-page detail as type 2.
		case 8:
			NewsOnePageDetailActivity.launch(context, news, scenario, max_count, flags);
			result = true; 
			break; 

		// 通过外部的VIEW intent打开
		case 16:
			if(TextUtils.isEmpty(news.getOriginalUrl())){
				return false;
			}
			Uri uri = Uri.parse(news.getOriginalUrl());
			Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
			//设置设备的参数
			DeviceIdUtil.addDeviceInfo(context, intent);
			intent.addFlags(flags);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The intent is handed to onDetailIntentClosed; with the default listener that call
			// does nothing.
			NewsUISdk.INSTAMCE.getDetailCloseListener().onDetailIntentClosed(intent);

			result = true;
			break; 

		// Unknown types leave result false, so the item is not marked read.
		default: 
			break; 
		}
		// Runs only on success and for unread items. It updates both the in-memory flag and the
		// local service record.
		if(result&&!news.isRead()){
			news.setIsRead(1);
			LocalServiceSdk.markNewsRead(context, news.getContentId(), scenario);
		}
		return result;
	}

	/**
	 * 兼容老包 调用引擎SDK时候是否需要打开详情页
	 */
	@Deprecated 
	public boolean openNewsLegacy(Context context, ONewsScenario scenario, ONews news, int viewType, Bundle buildIntentExtra ) {
		try {
			int action = news.getAction().startsWith("0x") ? 
					Integer.parseInt(news.getAction().substring(2), 16) : 
						Integer.parseInt(news.getAction(), 16);
			// The same parsing as openNews, except that viewType is passed in the max_count
			// position.
			return openNewsByType(context, scenario, news, action, viewType
					);
		} catch (Exception e) { 
			return false;
		}

	}
	/**
	 * 在相应类中打开浏览器
	 */
	public boolean openBrowser(String url) {
		// Returns false when no listener is registered.
		return openBrowserListener != null ? openBrowserListener.openInBrowser(url) : false;
	}

	public OpenAppMarketListener getAppMarketListener() {
		return appMarketListener;
	}

	public void removeActivity(Activity activity) {
		synchronized (lock) {
			if(activities != null) {
				activities.remove(activity);
			}
		}
	}


	public int getFlags() {
		return flags;
	}

	public OnDetailCloseListener getDetailCloseListener() {
		return detailCloseListener;
	}

	public UIConfig getUiConfig() {
		return uiConfig;
	}

    /**
     * 退出所有的相关的activity
     */
	public void finishAll() {
		synchronized (lock) {
			// A failing finish is swallowed so the remaining activities still close; the list is
			// emptied afterwards.
			if(activities != null && !activities.isEmpty()) {
				for(Activity activity : activities){
					try {
						activity.finish();
					} catch(Exception e){
					}
				}
				activities.clear();
			}
		}
	}
	public long getTimeoutMs() {
		return timeoutMs;
	}

	public IWebViewClientProxy getWebViewClientProxy() {
		return webViewClientProxy;
	}
	public IInfcReportCallback getReportCallback() {
		return reportCallback;
	}

	/**
	 * The host's receiver of the reports that InfocReport sends.
	 */
	public NewsUISdk setReportCallback(IInfcReportCallback reportCallback) {
		this.reportCallback = reportCallback;
		return this;
	}

	public boolean isServiceEnabled() {
		return serviceEnabled;
	}

	public IONewsScenarioHeaderCallback getScenarioHeaderCallback() {
		return scenarioHeaderCallback;
	}

	public boolean isNewsCacheEnabled() {
		return newsCacheEnabled;
	}
	public boolean isPreloadEnabled() {
		return preloadEnabled;
	}


}
