/*
 * Shows a promotional web page across the whole window. The launching intent must carry a promote
 * id, an app package and a URL, and the URL is loaded into a new WebView with JavaScript and DOM
 * storage enabled. Missing extras, or a URL that is not http or https, close the activity.
 */
package com.drarivik.browser.screen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarivik.browser.utils.BrowserLog;

public class CMFamilyH5PromoteActivity extends Activity {
	private WebView webView;
	
	private String promoteId;
	private String appPkg;
	private String url;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three extras come from the launching intent, and any of them may be null if the
        // sender left it out.
        promoteId = getIntent().getStringExtra("extra_app_promote_id");
        appPkg = getIntent().getStringExtra("extra_app_pkg");
        url = getIntent().getStringExtra("extra_app_url");

        // The promote id is logged under the label appVer.
        BrowserLog.debug("CMFamilyH5PromoteActivity", "appPkg=" + appPkg
                + ", appVer=" + promoteId + ", url=" + url);

        // finish() only schedules the close; with no return here, onCreate keeps going and still
        // builds and attaches the WebView.
        if (TextUtils.isEmpty(appPkg) || TextUtils.isEmpty(promoteId)
                || TextUtils.isEmpty(url)) {
            finish();
        }

        // Android requires window features to be requested before any content view is set, so this
        // must stay ahead of setContentView below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // isNetworkUrl accepts only http and https URLs. Anything else, including a null url,
        // closes the activity without loading anything.
        if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        } else {
            finish();
        }
        setContentView(webView);
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
