package com.drarivik.browser.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageExtensionsTest {

    @Test
    public void loadedPageAsksForTheScriptThatIsServedLocally() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        PageExtensions.onPageFinished(view, "https://example.org/");
        String loader = shadowOf(view).getLastLoadedUrl();
        assertTrue(loader.startsWith("javascript:") && loader.contains(PageExtensions.SCRIPT_URL));

        WebResourceResponse response = PageExtensions.interceptRequest(view, PageExtensions.SCRIPT_URL);
        assertEquals("text/javascript", response.getMimeType());
        InputStream in = response.getData();
        String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(script.contains("cmFloatVideoReporter.onVideoPlay"));
    }

    @Test
    public void otherRequestsAndPagesAreLeftAlone() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        assertNull(PageExtensions.interceptRequest(view, "https://example.org/app.js"));
        PageExtensions.onPageFinished(view, "file:///android_asset/home.html");
        assertNull(shadowOf(view).getLastLoadedUrl());
    }
}
