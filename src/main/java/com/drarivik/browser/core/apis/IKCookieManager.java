/*
 * Cookie store contract: toggle acceptance, read and write cookies per URL, clear everything, and
 * control syncing through sync, startSync and stopSync.
 */
package com.drarivik.browser.core.apis;

public interface IKCookieManager {

	public void setAcceptCookie(final boolean accept);

	public void removeAllCookie();

	public String getCookie(final String url);

	public void setCookie(final String url, final String value);

	public void sync();

	public void startSync();

	public void stopSync();
	
}
