/*
 * Adapts an Android WebSettings object to the IKWebSettings interface, forwarding most getters and
 * setters straight to the wrapped instance. The constructor captures the WebView's user agent
 * once, lowers any Chrome version above a fixed cap in that copy, and then tries to switch on link
 * prefetching on older platforms. A private-browsing flag held here is read only when form data,
 * passwords or the app cache are enabled, so it must be set before those setters are called.
 * Changing the flag later does not re-apply earlier settings. Plugin state and layout values are
 * translated between the interface's enums and the platform's.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.util.AppUtils;

import java.lang.reflect.Method;

import org.chromium.base.ApiCompatibilityUtils;

class KAndroidWebViewSettings implements IKWebSettings {
	/**
	 * Every delegating method goes through this instance; the constructor dereferences it at once,
	 * so a null argument fails there.
	 */
	private WebSettings mWebSettings;
	/**
	 * Starts false and is read only by setSaveFormData, setSavePassword and setAppCacheEnabled,
	 * which force their setting off while it is true.
	 */
	private boolean mPrivateBrowsingEnabled;
	/**
	 * Computed once in the constructor and returned by getDefaultUserAgent; later calls to
	 * setUserAgentString do not change it.
	 */
	private String mDefaultUserAgent;

	public KAndroidWebViewSettings(WebSettings webSettings) {
		mPrivateBrowsingEnabled = false;
		mWebSettings = webSettings;
		if (mDefaultUserAgent == null) {
			mDefaultUserAgent = mWebSettings.getUserAgentString();
			// Caps the reported Chrome version in the default user agent
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && (mDefaultUserAgent.contains("Chrome"))) {
				// The offset of 7 skips "Chrome/". For "... Chrome/52.0.2743.98 Mobile
				// Safari/537.36", afterChrome starts at "52.0.2743.98 Mobile ..." and chromeVersion
				// becomes "52.0.2743.98".
				String afterChrome = mDefaultUserAgent.substring(mDefaultUserAgent.indexOf("Chrome") + 7);
				// The cap needs a space after the version; if "Chrome/" ends the string, or the
				// version text is empty, the user agent is kept unchanged.
				int index = afterChrome.indexOf(" ");
				if(index > 0){
					String chromeVersion = afterChrome.substring(0, afterChrome.indexOf(" "));
					String cappedVersion = "44.0.2403.119";
					
					// For "52.0.2743.98" against the cap, compareVersions reports it as greater,
					// so it is replaced; a version equal to or below the cap is left as it is.
					if(AppUtils.compareVersions(chromeVersion, cappedVersion) > 0){
						// The regex needs a trailing space and rewrites every match in the whole
						// string, giving "Chrome/44.0.2403.119 Mobile ...". Only the cached copy
						// changes; the WebView's own user agent is not set here.
						mDefaultUserAgent = mDefaultUserAgent.replaceAll("Chrome/[0-9.]+ ", "Chrome/" + cappedVersion + " ");
					}
				}
			}
		}
		enableLinkPrefetch();
	}

	public boolean isPrivateBrowsingEnabled() {
		return mPrivateBrowsingEnabled;
	}

	/**
	 * Affects only later calls to the form-data, password and app-cache setters, not values that
	 * were already applied.
	 */
	public void setPrivateBrowsingEnabled(boolean enabled) {
		mPrivateBrowsingEnabled = enabled;
	}

	public void setStandardFontFamily(String font) {
		mWebSettings.setStandardFontFamily(font);
	}

	public String getStandardFontFamily() {
		return mWebSettings.getStandardFontFamily();
	}

	public void setFixedFontFamily(String font) {
		mWebSettings.setFixedFontFamily(font);
	}

	public String getFixedFontFamily() {
		return mWebSettings.getFixedFontFamily();
	}

	public void setSansSerifFontFamily(String font) {
		mWebSettings.setSansSerifFontFamily(font);
	}

	public String getSansSerifFontFamily() {
		return mWebSettings.getSansSerifFontFamily();
	}

	public void setSerifFontFamily(String font) {
		mWebSettings.setSerifFontFamily(font);
	}

	public String getSerifFontFamily() {
		return mWebSettings.getSerifFontFamily();
	}

	public void setCursiveFontFamily(String font) {
		mWebSettings.setCursiveFontFamily(font);
	}

	public String getCursiveFontFamily() {
		return mWebSettings.getCursiveFontFamily();
	}

	public void setFantasyFontFamily(String font) {
		mWebSettings.setFantasyFontFamily(font);
	}

	public String getFantasyFontFamily() {
		return mWebSettings.getFantasyFontFamily();
	}

	@Override
    public void setMinimumFontSize(int size) {
		mWebSettings.setMinimumFontSize(size);
	}

	public int getMinimumFontSize() {
		return mWebSettings.getMinimumFontSize();
	}

	@Override
    public void setMinimumLogicalFontSize(int size) {
		mWebSettings.setMinimumLogicalFontSize(size);
	}

	public int getMinimumLogicalFontSize() {
		return mWebSettings.getMinimumLogicalFontSize();
	}

	@Override
    public void setDefaultFontSize(int size) {
		mWebSettings.setDefaultFontSize(size);
	}

	public int getDefaultFontSize() {
		return mWebSettings.getDefaultFontSize();
	}

	@Override
    public void setDefaultFixedFontSize(int size) {
		mWebSettings.setDefaultFixedFontSize(size);
	}

	public int getDefaultFixedFontSize() {
		return mWebSettings.getDefaultFixedFontSize();
	}

	@Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean flag) {
		mWebSettings.setJavaScriptEnabled(flag);
	}

	public boolean getJavaScriptEnabled() {
		return mWebSettings.getJavaScriptEnabled();
	}

	@Override
    public void setLoadsImagesAutomatically(boolean flag) {
		mWebSettings.setLoadsImagesAutomatically(flag);
	}

	@Override
    public boolean getLoadsImagesAutomatically() {
		return mWebSettings.getLoadsImagesAutomatically();
	}

	public void setPluginsEnabled(boolean flag) {
		ApiCompatibilityUtils.setPluginsEnabled(mWebSettings, flag);
	}

	@Override
    public void setPluginState(PluginState pluginState) {
		// A null state or one not among the three leaves the platform setting unchanged.
		if (PluginState.ON == pluginState) {
			mWebSettings.setPluginState(WebSettings.PluginState.ON);
		} else if (PluginState.ON_DEMAND == pluginState) {
			mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		} else if (PluginState.OFF == pluginState) {
			mWebSettings.setPluginState(WebSettings.PluginState.OFF);
		}
	}

	public PluginState getPluginState() {
		WebSettings.PluginState pluginState = mWebSettings.getPluginState();
		// Maps the platform value back to the interface enum and returns null for any state not
		// among the three.
		return WebSettings.PluginState.ON == pluginState ? PluginState.ON : WebSettings.PluginState.ON_DEMAND == pluginState ? PluginState.ON_DEMAND
				: WebSettings.PluginState.OFF == pluginState ? PluginState.OFF : null;
	}

	@Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public boolean getJavaScriptCanOpenWindowsAutomatically() {
		return mWebSettings.getJavaScriptCanOpenWindowsAutomatically();
	}

	public void setDefaultTextEncodingName(String encoding) {
		mWebSettings.setDefaultTextEncodingName(encoding);
	}

	@Override
    public String getDefaultTextEncodingName() {
		return mWebSettings.getDefaultTextEncodingName();
	}

	@Override
    public void setUserAgentString(String ua) {
		mWebSettings.setUserAgentString(ua);
	}

	@Override
    public String getUserAgentString() {
		return mWebSettings.getUserAgentString();
	}

	@Override
	public void setSupportZoom(boolean support) {
		// Zoom support and the built-in zoom controls are toggled together. An exception is
		// printed and swallowed, so if the second call throws, the first has already taken effect.
		try {
			mWebSettings.setSupportZoom(support);
			mWebSettings.setBuiltInZoomControls(support);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean supportZoom() {
		return mWebSettings.supportZoom();
	}

	@Override
    public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {
		WebSettings.LayoutAlgorithm layout;
		// layoutAlgorithm must not be null; a switch on a null enum throws NullPointerException here, outside
		// the try.
		switch (layoutAlgorithm) {
		case NARROW_COLUMNS:
			layout = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
			break;
		case SINGLE_COLUMN:
			// single column is applied as the normal layout
		default:
			layout = WebSettings.LayoutAlgorithm.NORMAL;
			break;
		}
		// Any exception from the platform is discarded, and the previous layout stays in place.
		try {
			mWebSettings.setLayoutAlgorithm(layout);
		} catch (Exception e) {
		}
	}

	@Override
    public void setLoadWithOverviewMode(boolean overview) {
		mWebSettings.setLoadWithOverviewMode(overview);
	}

	public boolean getLoadWithOverviewMode() {
		return mWebSettings.getLoadWithOverviewMode();
	}

	@Override
    public void setUseWideViewPort(boolean use) {
		mWebSettings.setUseWideViewPort(use);
	}

	public boolean getUseWideViewPort() {
		return mWebSettings.getUseWideViewPort();
	}

	public void setNeedInitialFocus(boolean flag) {
		mWebSettings.setNeedInitialFocus(flag);
	}

	public void setSupportMultipleWindows(boolean support) {
		mWebSettings.setSupportMultipleWindows(support);
	}

	@Override
    public void setAllowFileAccess(boolean allow) {
		mWebSettings.setAllowFileAccess(allow);
	}

	public void setDefaultZoom(ZoomDensity zoom) {
	}

	public void setLightTouchEnabled(boolean enabled) {
		mWebSettings.setLightTouchEnabled(enabled);
	}

	@Override
    public void setSaveFormData(boolean save) {
		// For example, save = true while private browsing is on stores false; the same rule holds
		// for passwords and the app cache below.
		mWebSettings.setSaveFormData(save && !mPrivateBrowsingEnabled);
	}

	@Override
    public void setSavePassword(boolean save) {
		mWebSettings.setSavePassword(save && !mPrivateBrowsingEnabled);
	}

	@Override
    public void setAppCacheEnabled(boolean flag) {
		mWebSettings.setAppCacheEnabled(flag && !mPrivateBrowsingEnabled);
	}

	@Override
    public void setDatabaseEnabled(boolean flag) {
		mWebSettings.setDatabaseEnabled(flag);
	}

	@Override
    public void setDomStorageEnabled(boolean flag) {
		mWebSettings.setDomStorageEnabled(flag);
	}

	public void setGeolocationEnabled(boolean flag) {
		mWebSettings.setGeolocationEnabled(flag);
	}

	public void setAppCacheMaxSize(long size) {
		mWebSettings.setAppCacheMaxSize(size);
	}

	@Override
    public void setAppCachePath(String appCachePath) {
		mWebSettings.setAppCachePath(appCachePath);
	}

	@Override
    public void setDatabasePath(String databasePath) {
		mWebSettings.setDatabasePath(databasePath);
	}

	@Override
    public void setGeolocationDatabasePath(String databasePath) {
		mWebSettings.setGeolocationDatabasePath(databasePath);
	}

	@Override
    public void setSupportMultiWindows(boolean support) {
		// Has the same effect as setSupportMultipleWindows above; both call the same platform
		// setter.
		mWebSettings.setSupportMultipleWindows(support);
	}

	@Override
    public void setCacheMode(int mode) {
	    // The setter is called only when the raw mode value differs from the current one.
	    if (mWebSettings.getCacheMode() != mode) {
	        mWebSettings.setCacheMode(mode);
	    }
	}
	
	/**
	 * Called once from the constructor, after the user agent has been captured.
	 */
	private void enableLinkPrefetch() {
		try {
			// Reflection is used only below KitKat. Any Throwable, including a missing method, is
			// swallowed, so failure is silent and construction goes on.
			if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
				// getMethod throws instead of returning null, so a missing method ends up in the
				// catch below.
				Method method = mWebSettings.getClass().getMethod("setLinkPrefetchEnabled", boolean.class);
				if(method != null) {
					method.setAccessible(true);
					method.invoke(mWebSettings, true);
				}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void setTextZoom(int scale){
		// Logs each requested scale before it is applied.
		BrowserLog.debug("wywdbg", "setTextZoom : %d", scale);
		mWebSettings.setTextZoom(scale);
	}

	public int getWebViewTextZoom(){
		return mWebSettings.getTextZoom();
	}

	@Override
	public void setBlockNetworkImage(boolean block) {
		// Writes only when the requested value differs from the current one.
		if (block != mWebSettings.getBlockNetworkImage()) {
			mWebSettings.setBlockNetworkImage(block);
		}
	}

	@Override
	public String getDefaultUserAgent(Context context) {
		return mDefaultUserAgent;
	}

	@SuppressLint("NewApi")
	@Override
	public void setAllowFileAccessFromFileURLs(boolean enable) {
		mWebSettings.setAllowFileAccessFromFileURLs(enable);
	}
}
