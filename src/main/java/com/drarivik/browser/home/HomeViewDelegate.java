package com.drarivik.browser.home;

/**
 * Opens the URLs picked on the home page, and hears of loading and grid edit mode changes.
 */
public interface HomeViewDelegate {

	public void openUrl(String url);
	
	public void openInNewTab(String url);
	
	public void openInIncognito(String url);
	
	public void onLoadingChanged(boolean bLoading);
	
	public void openUrlInBackground(String url);

	public void onGridEditModeChanged(boolean isEditMode);

}
