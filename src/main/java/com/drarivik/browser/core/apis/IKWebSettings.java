/*
 * Per-view settings contract with names matching android.webkit.WebSettings. It covers text
 * encoding and user agent, database, DOM storage, app cache and geolocation paths, cache mode,
 * font sizes, layout, plugins, JavaScript, file access, zoom, image loading, viewport and form or
 * password saving. The nested enums give implementations values for layout algorithm, plugin state
 * and zoom density without tying them to one engine.
 */
package com.drarivik.browser.core.apis;

import android.content.Context;

public interface IKWebSettings {

	public String getDefaultTextEncodingName();
	
	/**
	 * Takes a Context, unlike getUserAgentString, which needs none.
	 */
	public String getDefaultUserAgent(Context context);
	
	public void setDatabaseEnabled(boolean enabled);
	
	public void setDomStorageEnabled(boolean enabled);
	
	public void setDatabasePath(String databasePath);
	
	public void setAppCachePath(String appCachePath);

	public void setAppCacheEnabled(boolean enabled);
	
	public void setCacheMode(int cacheMode);
	
	public void setGeolocationDatabasePath(String databasePath);
	
	public String getUserAgentString();

	public void setUserAgentString(final String userAgent);

	public void setDefaultFontSize(int size);
	
	public void setDefaultFixedFontSize(int size);
	
	public void setMinimumFontSize(int size);
	
	public void setMinimumLogicalFontSize(int size);
	
	/**
	 * SINGLE_COLUMN is marked deprecated; NORMAL and NARROW_COLUMNS are the other choices.
	 */
	public enum LayoutAlgorithm {
        NORMAL,
		@Deprecated
		SINGLE_COLUMN,
        NARROW_COLUMNS
    }

	public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm);
	
    public enum PluginState {
        ON,
        ON_DEMAND,
        OFF
    }
    
    public void setPluginState(PluginState pluginState);
    
    public void setJavaScriptEnabled(final boolean enabled);
	
    public void setJavaScriptCanOpenWindowsAutomatically(final boolean enabled);

    public void setAllowFileAccess(final boolean allow);

    public void setAllowFileAccessFromFileURLs(final boolean allow);
    
    public void setSupportZoom(final boolean support);
    
    /**
     * Each density stores a percent: FAR is 150, MEDIUM is 100 and CLOSE is 75, so the farther
     * setting has the larger number.
     */
    public enum ZoomDensity {
		FAR(150), MEDIUM(100), CLOSE(75);

		/**
		 * Package-private with no accessor, so only code in this package can read it.
		 */
		int percent;

		ZoomDensity(int percent) {
			this.percent = percent;
		}
	};
    
    /**
     * Image control comes in two forms: blocking network images, and the separate
     * automatic-loading flag read and set below.
     */
    public void setBlockNetworkImage(final boolean block);
    
    public boolean getLoadsImagesAutomatically();
    
    public void setLoadsImagesAutomatically(final boolean loadsImageAutomatically);
    
    public void setUseWideViewPort(final boolean use);
    
    public void setLoadWithOverviewMode(final boolean mode);
    
    public void setTextZoom(final int textZoom);
    
    public void setSaveFormData(final boolean save);
    
    public void setSavePassword(final boolean save);
    
    public void setSupportMultiWindows(final boolean support);
    
}
