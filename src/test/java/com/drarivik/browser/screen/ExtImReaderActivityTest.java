package com.drarivik.browser.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtImReaderActivityTest {

    @Test
    public void aMailLinkInThePageOpensInTheBrowser() {
        ExtImReaderActivity activity = Robolectric.buildActivity(ExtImReaderActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.a2m);

        // what the web view asks when the user taps a link without a host
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:someone@example.com"));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("mailto:someone@example.com", opened.getDataString());
    }
}
