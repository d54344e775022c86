/*
 * Clears stored browsing data by kind: cache, history, form data, databases, saved HTTP auth and
 * site credentials, and location grants.
 */
package com.drarivik.browser.core.apis;

public interface IKWebViewDataClear {

	void clearCache();
	
	void clearHistory();
	
	void clearFormData();
	
	void clearDatabases();
	
	void clearHttpAuthUsernamePassword();
	
	void clearUsernamePassword();
	
	void clearLocationAccess();
	
}
