/*
 * Clears browsing data held by the platform WebView: saved form entries and credentials in
 * WebViewDatabase, JavaScript storage in WebStorage, granted geolocation permissions, and the
 * back/forward history of each open tab's web view. One instance is created on first request and
 * bound to the context given then; contexts passed to later getInstance calls are ignored.
 * Database clears print and swallow any exception, while the has* queries let exceptions
 * propagate.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.core.apis.IKWebViewDataClear;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.screen.BrowserActivity;

class KAndroidWebViewDataClear implements IKWebViewDataClear {

	private WebViewDatabase mWebViewDatabase;
	private static KAndroidWebViewDataClear sKAndroidWebViewDataClear = null;

	private KAndroidWebViewDataClear(Context context) {
		mWebViewDatabase = WebViewDatabase.getInstance(context);
	}

	public static synchronized KAndroidWebViewDataClear getInstance(Context context) {
		if(sKAndroidWebViewDataClear == null){
		    sKAndroidWebViewDataClear = new KAndroidWebViewDataClear(context);
		}
		return sKAndroidWebViewDataClear;
	}

	@Override
    public void clearCache() {

    }

    @Override
    public void clearFormData() {
        try {
        	mWebViewDatabase.clearFormData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Every open tab's web view forgets its back/forward list, reached through the controller. */
    @Override
    public void clearHistory() {
        BrowserActivity activity = BrowserActivity.getInstance();
        // With no live BrowserActivity nothing is cleared, and the call returns silently.
        if (activity != null) {
            KTabController tabs = activity.getController().getTabController();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                KWebView view = tabs.getTab(i).getWebView();
                // Tabs whose wrapper or inner WebView does not exist yet are skipped rather than
                // failing the loop.
                if (view != null && view.getWebView() != null) {
                    view.getWebView().clearHistory();
                }
            }
        }
    }

    @Override
    public void clearHttpAuthUsernamePassword() {
        try {
        	mWebViewDatabase.clearHttpAuthUsernamePassword();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearUsernamePassword() {
        try {
        	mWebViewDatabase.clearUsernamePassword();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasFormData() {
        return  mWebViewDatabase.hasFormData();
    }

    public boolean hasHttpAuthUsernamePassword() {
        return mWebViewDatabase.hasHttpAuthUsernamePassword();
    }

    public boolean hasUsernamePassword() {
        return mWebViewDatabase.hasUsernamePassword();
    }

    @Override
    public void clearDatabases() {
        // Deletes all data stored through the JavaScript storage APIs, for every origin.
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void clearLocationAccess() {
        // Forgets every origin's geolocation decision, so each site will prompt again.
        GeolocationPermissions.getInstance().clearAll();

    }
}
