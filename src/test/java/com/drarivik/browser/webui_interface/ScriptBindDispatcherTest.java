package com.drarivik.browser.webui_interface;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class ScriptBindDispatcherTest {

    @Test
    public void everyTabsPageCanHandTheSiteIconToTheBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = activity.getController().getTabController().getCurrentTab().getWebView().getWebView();
        Object bridge = shadowOf(webView).getJavascriptInterface(WebAppIconJavaInterface.INTERFACE_NAME);
        assertTrue(bridge instanceof WebAppIconJavaInterface);
    }
}
