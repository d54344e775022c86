/*
 * Opens a pushed web page for an extension. The intent must supply an extension id, a push id and
 * a push URL, and an http or https URL is loaded into a JavaScript-enabled WebView. After the page
 * is shown, the push id is recorded in CommonPrefs and the pending new-GCM info is cleared. The
 * activity closes as soon as it is paused.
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
import com.drarivik.browser.utils.CommonPrefs;

public class ExtGcmPromoteActivity extends Activity {
    private WebView webView;
    private String extId;
    private String pushId;
    private String pushUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extId = getIntent().getStringExtra("extra_ext_id");
        pushId = getIntent().getStringExtra("extra_push_id");
        pushUrl = getIntent().getStringExtra("extra_push_url");

        BrowserLog.debug("ExtGcmPromoteActivity", "extId = " + extId + ", pushId = " + pushId
                + ", pushUrl = " + pushUrl);

        // This returns at once, so incomplete extras cause no window setup and no preference
        // change.
        if (TextUtils.isEmpty(extId) || TextUtils.isEmpty(pushId)
                || TextUtils.isEmpty(pushUrl)) {
            finish();
            return;
        }

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A non-network URL calls finish(), but onCreate continues, so the push id is still
        // recorded and the GCM info still cleared below.
        if (URLUtil.isNetworkUrl(pushUrl)) {
            webView.loadUrl(pushUrl);
        } else {
            finish();
        }
        setContentView(webView);
        CommonPrefs.getInstance(getApplicationContext()).addExtGcmPushId(pushId);
        CommonPrefs.getInstance(getApplicationContext()).setNewGcmInfo("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means leaving the page ends the activity instead of keeping it on the
        // back stack.
        finish();
    }
}
