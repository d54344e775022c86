/*
 * Holds process-wide news SDK configuration in one shared instance: server and report addresses,
 * request paths, product identity, channel and scene ids, the app context and host callbacks.
 * Setters store a value and return the same instance so calls can be chained, and getters read the
 * values back. Some getters apply overrides: a system property can replace the base and report
 * addresses, and provider objects made by the deprecated product setters take precedence over the
 * plain fields. setOverseasContext switches the address getters to the overseas pair. The user
 * profile is fetched through the HTTP client and cached here.
 */
package com.cmcm.onews.sdk;

import android.content.Context;
import android.content.Intent;

import com.cmcm.onews.model.ErrorStatus;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.model.ProductDefaults;
import com.cmcm.onews.model.ProfileResult;
import com.cmcm.onews.storage.ONewsProvider;
import com.cmcm.onews.storage.ONewsStorage;
import com.cmcm.onews.transport.ONewsHttpClient;

import java.util.List;

/**
 * SDK主要配置类
 */
public class NewsSdk {

	/**
	 * The only instance, since the constructor is private, so every caller shares one
	 * configuration.
	 */
	public static final NewsSdk INSTANCE = new NewsSdk();
	/**
	 * Alias of the same object, so state set through either name is visible through both.
	 */
	@Deprecated
	public static final NewsSdk LEGACY_INSTANCE = INSTANCE;

	private NewsSdk() {

	}

	/**
	 * 服务器的域名
	 */
	private static String baseUrl = "http://news.example/";
	/**
	 * 上报的地址
	 */
	private static String reportUrl = "http://news.example/news/report";

	/**
	 * Paths relative to getBaseUrl; each ends in '?' so query parameters can be appended directly.
	 */
	private String freshPath = "news/fresh?";
	private String detailPath = "news/detail?";
	private String recommendPath = "news/recommend?";
	private String interestPath = "news/interest?";
	private String albumPath = "news/album?";
	private String videoPath = "video/url?";
	private String cityPath = "location/city?";
	private String rssPath = "rss/toconf?";
	private String eurocupHomePath = "news/album/eurocup_home?";
	private String eurocupDetailPath = "news/album/eurocup_detail?";
	private String voteStatusPath = "vote/status?";
	private String votePath = "vote/vote?";
	private String channelsPath = "news/channels?";

	private SdkConfig config = new SdkConfig();

	/**
	 * Page size; NewsUISdk.openNews passes this as max_count to the detail page.
	 */
	private int maxCount = 500;
	private ProfileResult userProfile;

	private String legacyTag;

	/**
	 * 暂定为true,如果为false 所有的请求的接口都是海外的接口
	 */
	private boolean useDefaultHost = true;
	String productName = ProductDefaults.DEFAULT_NAME;
	int productId = 38;
	String productIdHex = "0x18b";
	/**
	 * Null until a deprecated setter creates them; once set, the matching getter returns the
	 * provider's value instead of the field.
	 */
	ProductNameProvider productNameProvider = null;
	ProductIdProvider productIdProvider = null;
	ProductIdHexProvider productIdHexProvider = null;
	/**
	 * Empty until setOverseasContext fills both, which is also the only place that sets
	 * useDefaultHost to false.
	 */
	String overseasBaseUrl = "";
	String overseasReportUrl = "";
	int channelId = 0;
	int sceneId = 0;
	String extraKeyM = "";
	String extraKeyN = "";

	/**
	 * 上报的key值
	 */
	String reportKey = "";
	String extraKeyP = "";
	/**
	 * Null until setContext or setOverseasContext runs; setInitializer and dispatchPush pass it on
	 * as it is at that moment.
	 */
	Context appContext = null;
	private SdkListener initializer = null;
	List<ONewsScenario> scenarios = ONewsScenario.allScenarios();
	Intent launchIntent = null;
	String extraInfo = "";
	/**
	 * 统计的处理的类
	 */
	Statistics statistics = new Statistics();
	PushMessageBehavior pushBehavior = null;
	BadNewsReport badNewsReport = null;

	/**
	 * 获取统计处理的类
	 */
	public Statistics getStatistics() {
		return statistics;
	}



	/**
	 * 请求到的用户的画像
	 */
	public ProfileResult getUserProfile() {
		return userProfile;
	}

	/**
	 * Blocking network call; NewsUISdk posts it to a background thread. The result replaces
	 * userProfile, which getUserProfile returns and which stays null until the first fetch.
	 */
	public ProfileResult fetchUserProfile() {
		this.userProfile = ONewsHttpClient.getInstance().fetchUserProfile();
		return userProfile;
	}

	private int timestamp = 0;

	/**
	 * 时间戳
	 */
	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * 获取token
	 */
	public String getHttpToken() {
		// Asks the HTTP client for a token on every call; nothing is cached here.
		return ONewsHttpClient.getInstance().fetchToken();
	}

	/**
	 * 分页一页的信息
	 */
	protected int getMaxCount() {
		return maxCount;
	}

	@Deprecated
	public NewsSdk setProductId(int productId) {
		this.productId = productId;
		// From now on getProductId, and therefore getProductIdHex, return the provider's value
		// rather than the field.
		this.productIdProvider = new ProductIdProvider();
		this.productIdProvider.setValue(this.productId);
		return this;
	}

	/**
	 * 保存context
	 */
	public NewsSdk setContext(Context context) {
		this.appContext = context;
		return this;
	}

	public NewsSdk setLaunchIntent(Intent launchIntent) {
		this.launchIntent = launchIntent;
		return this;
	}

	/**
	 * 一些 前期准备的动作
	 */
	public NewsSdk setInitializer(SdkListener initializer) {
		// init runs before the listener is stored and receives appContext as it is now, so it gets
		// null if no context was set yet. A null initializer throws NullPointerException here and
		// nothing is stored.
		initializer.init(appContext);
		this.initializer = initializer;
		return this;
	}

	@Deprecated
	public NewsSdk setProductName(String productName) {
		this.productName = productName;
		this.productNameProvider = new ProductNameProvider();
		this.productNameProvider.setValue(this.productName);
		return this;
	}

	public static interface PushMessageBehavior {
		public void onPushMessage(Context context, int type, String data);
	}

	public void dispatchPush(int type, String data) {
		// Without a registered behavior the push is dropped silently.
		if (pushBehavior != null) {
			pushBehavior.onPushMessage(appContext, type, data);
		}
	}

	public static interface BadNewsReport {
		public void onBadNews(BadNewsInfo info);
	}

	public void reportBadNews(BadNewsInfo info) {
		// No-op when no BadNewsReport handler is registered.
		if (badNewsReport != null) {
			badNewsReport.onBadNews(info);
		}
	}

	/**
	 * 保存新闻到本地
	 */
	public boolean saveNews(ONewsScenario scenario, ONews news) {
		return ONewsStorage.getInstance().saveNews(scenario, news);
	}

	/**
	 * 不同的模式
	 */
	public NewsSdk setMode(int mode) {
		// The mode is stored as the scene id that getSceneId returns.
		sceneId = mode;
		return this;
	}

	public NewsSdk setOverseasContext(Context context) {
		this.appContext = context;
		overseasBaseUrl = "http://news-intl.example/";
		overseasReportUrl = "http://news-intl.example/news/report";
		// The storage provider is initialised with the same context that is kept in appContext.
		ONewsProvider.init(context);
		// From now on getBaseUrl and getReportUrl return the overseas addresses, and
		// NewsUISdk.initCaches skips its profile and token fetches.
		this.useDefaultHost = false;
		return this;
	}

	@Deprecated
	public NewsSdk setProductIdHex(String productIdHex) {
		this.productIdHex = productIdHex;
		this.productIdHexProvider = new ProductIdHexProvider();
		this.productIdHexProvider.setValue(this.productIdHex);
		return this;
	}

	/**
	 * 是否使用默认的服务器地址
	 */
	public boolean isUseDefaultHost() {
		return useDefaultHost;
	}

	/**
	 * 请求的服务器地址：系统属性 onews.base_url 设置时用它，否则按 useDefaultHost 取默认或海外的地址
	 */
	public String getBaseUrl() {
		// The property is read on every call and wins over both stored addresses. A value without
		// a trailing slash gets one, so "api" becomes "api/", which keeps path concatenation
		// correct.
		String url = System.getProperty("onews.base_url");
		if (url != null && url.length() > 0) {
			return url.endsWith("/") ? url : url + "/";
		}
		return useDefaultHost ? baseUrl : overseasBaseUrl;
	}

	/**
	 * 上报的地址：服务器地址由系统属性 onews.base_url 设置时，上报也发往该服务器
	 */
	public String getReportUrl() {
		String url = System.getProperty("onews.base_url");
		if (url != null && url.length() > 0) {
			// With the property set to "api", this returns "api/news/report".
			return getBaseUrl() + "news/report";
		}
		return useDefaultHost ? reportUrl : overseasReportUrl;
	}

	/**
	 * 获取保存的context
	 */
	public Context getContext() {
		return appContext;
	}

	public NewsSdk setChannelId(int channelId) {
		this.channelId = channelId;
		// Also forwarded to SdkLogger, so log records carry the same channel id.
		SdkLogger.setChannelId(this.channelId);
		return this;
	}

	/**
	 * 设置的上报的key的值
	 */
	public NewsSdk setReportKey(String reportKey) {
		this.reportKey = reportKey;
		return this;
	}

	@Deprecated
	public NewsSdk setLegacyTag(String legacyTag) {
		this.legacyTag = legacyTag;
		return this;
	}

	public String getProductName() {
		// A provider, if one was created by setProductName, takes precedence over the field.
		return productNameProvider != null ? productNameProvider.getValue() : productName;
	}

	/**
	 * 获取16进行的productId的值
	 */
	public String getProductIdHex() {
		// Formatted from getProductId, so it follows any provider override. It is not the stored
		// productIdHex string; getProductIdHexValue returns that one.
		return ErrorStatus.toHexString(getProductId());
	}

	public int getProductId() {
		return productIdProvider != null ? productIdProvider.getValue() : productId;
	}

	public String getProductIdHexValue() {
		// Returns the provider's value if setProductIdHex created one, otherwise the stored
		// string.
		return productIdHexProvider != null ? productIdHexProvider.getValue() : productIdHex;
	}

	/**
	 * 获取上报的reportKey
	 */
	public String getReportKey() {
		return reportKey;
	}

	/**
	 * 获取当前的场景Id
	 */
	public int getSceneId() {
		return sceneId;
	}

	/**
	 * 获取 ExtraKeyM 字段
	 */
	public String getExtraKeyM() {
		return extraKeyM;
	}

	/**
	 * 获取 ExtraKeyN 字段
	 */
	public String getExtraKeyN() {
		return extraKeyN;
	}


	public SdkListener getInitializer() {
		return initializer;
	}

	public List<ONewsScenario> getScenarios() {
		return scenarios;
	}



	/**
	 * 海外的服务器地址
	 */
	public String getOverseasBaseUrl() {
		return overseasBaseUrl;
	}

	/**
	 * 汇报的服务器地址
	 */
	public String getOverseasReportUrl() {
		return overseasReportUrl;
	}

	/**
	 * 推荐的路径
	 */
	public String getRecommendPath() {
		return recommendPath;
	}
	/**
	 * 刷新的路径
	 */
	public String getFreshPath() {
		return freshPath;
	}
	/**
	 * 详情的路径
	 */
	public String getDetailPath() {
		return detailPath;
	}
	/**
	 * 欧洲杯的详情的路径
	 */
	public String getEurocupDetailPath() {
		return eurocupDetailPath;
	}
	public String getRssPath() {
		return rssPath;
	}

	public String getEurocupHomePath() {
		return eurocupHomePath;
	}

	public String getChannelsPath() {
		return channelsPath;
	}

	/**
	 * SDK的config
	 */
	public SdkConfig getConfig() {
		return config;
	}

	public String getExtraKeyP() {
		return extraKeyP;
	}
	/**
	 * 获取setLaunchIntent设置的launchIntent
	 */
	public Intent getLaunchIntent() {
		return launchIntent;
	}
	/**
	 * 获取 legacyTag的值
	 */
	@Deprecated
	public String getLegacyTag() {
		return legacyTag;
	}
}
