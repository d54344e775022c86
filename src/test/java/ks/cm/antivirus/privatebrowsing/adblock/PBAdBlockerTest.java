package ks.cm.antivirus.privatebrowsing.adblock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The bundled filter list (assets/adblocklist.zip) is loaded at start, and the tab's web view
 * client hands each request of a page to the blocker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class})
public class PBAdBlockerTest {

    private static final String PAGE = "http://news.example.com/";
    private static final String AD = "http://ad.doubleclick.net/banner.js";

    @Test
    public void bundledRulesBlockAPagesAdRequestUnlessThePageIsWhitelisted() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        MainController controller = activity.getController();
        PBAdBlocker adBlocker = controller.getAdBlocker(1);
        assertNotNull(adBlocker);

        WebView webView = controller.getTabController().getCurrentTab().getWebView().getWebView();
        WebViewClient client = ((ShadowWebView) Shadow.extract(webView)).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);

        // The rules load on the filter task's own thread; each try asks for another ad.
        WebResourceResponse blocked = null;
        for (int i = 0; i < 100 && blocked == null; i++) {
            Thread.sleep(50);
            blocked = client.shouldInterceptRequest(webView, AD + "?try=" + i);
        }
        assertNotNull(blocked);
        assertNotNull(client.shouldInterceptRequest(webView, AD));
        assertNull(client.shouldInterceptRequest(webView, "http://news.example.com/app.js"));
        assertTrue(adBlocker.getLoadingStatus() == 2);

        adBlocker.addWhiteHost("news.example.com");
        assertNull(client.shouldInterceptRequest(webView, AD));
    }
}
