package com.drarivik.browser.home;

/**
 * Receives URL, title, icon, loading, query and visibility changes.
 */
public interface HomeViewDelegate {

	public void onUrlChanged(String url);
	
	public void onTitleChanged(String title);
	
	public void onIconChanged(String url);
	
	public void onLoadingChanged(boolean bLoading);
	
	public void onSearchQueryChanged(String query);

	public void onVisibilityChanged(boolean bVisible);

}
