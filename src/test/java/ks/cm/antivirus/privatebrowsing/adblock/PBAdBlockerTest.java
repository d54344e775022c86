package ks.cm.antivirus.privatebrowsing.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;

import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.FilterParser;
import ks.cm.antivirus.privatebrowsing.adblocker.matcher.AdblockMatcher;
import ks.cm.antivirus.privatebrowsing.adblocker.store.FilterIndex;
import ks.cm.antivirus.privatebrowsing.customadblock.AdBlockDatabase;
import ks.cm.antivirus.privatebrowsing.customadblock.AdBlockJsInterface;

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
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class PBAdBlockerTest {

    private static final String PAGE = "http://news.example.com/";
    private static final String AD = "http://ad.doubleclick.net/banner.js";

    /** Opens PAGE as a view intent does and starts its load as the web view does. */
    private static WebView openPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = activity.getController().getTabController().getCurrentTab().getWebView().getWebView();
        client(webView).onPageStarted(webView, PAGE, null);
        return webView;
    }

    private static WebViewClient client(WebView webView) {
        return ((ShadowWebView) Shadow.extract(webView)).getWebViewClient();
    }

    /** The rules load on the filter task's own thread; each try asks for another ad. */
    private static void awaitRules(WebView webView) throws Exception {
        WebResourceResponse blocked = null;
        for (int i = 0; i < 100 && blocked == null; i++) {
            Thread.sleep(50);
            blocked = client(webView).shouldInterceptRequest(webView, AD + "?try=" + i);
        }
        assertNotNull(blocked);
    }

    @Test
    public void bundledRulesBlockAPagesAdRequestUnlessThePageIsWhitelisted() throws Exception {
        WebView webView = openPage();
        PBAdBlocker adBlocker = BrowserActivity.getInstance().getController().getAdBlocker(1);
        assertNotNull(adBlocker);
        awaitRules(webView);
        WebViewClient client = client(webView);
        assertNotNull(client.shouldInterceptRequest(webView, AD));
        assertNull(client.shouldInterceptRequest(webView, "http://news.example.com/app.js"));
        assertTrue(adBlocker.getLoadingStatus() == 2);

        adBlocker.addWhiteHost("news.example.com");
        assertNull(client.shouldInterceptRequest(webView, AD));
    }

    @Test
    public void aPathRuleBlocksAnywhereInTheUrlAndAHostRuleOnlyItsHost() throws Exception {
        WebView webView = openPage();
        awaitRules(webView);
        // "/banner_ads/*" of the bundled list; "||doubleclick.net^" named in a query only
        assertNotNull(client(webView).shouldInterceptRequest(webView, "http://cdn.example.org/img/banner_ads/top.gif"));
        assertNull(client(webView).shouldInterceptRequest(webView, "http://news.example.com/go?to=ad.doubleclick.net/x"));
    }

    @Test
    public void anElemHideExceptionForAFrameOnItsPageSparesWhatTheFrameShows() throws Exception {
        WebView webView = openPage();
        awaitRules(webView);
        // two rules of a downloaded list, added as the loader adds each line
        FilterParser parser = FilterParser.getInstance(AdblockUtils.RuleType.TYPE_FULL);
        AdblockMatcher.getInstance().getMatcher().add(parser.createFilter("@@||frame.example.org^$elemhide,domain=news.example.com"));
        FilterIndex.getInstance().addFilter(parser.createFilter("cdn.example.org##.ad-box"));
        PBAdBlocker adBlocker = BrowserActivity.getInstance().getController().getAdBlocker(1);
        assertEquals(1, adBlocker.getSelectors("cdn.example.org", "http://cdn.example.org/").size());

        // the page loads the frame, so the frame's chain is [PAGE, frame]
        client(webView).shouldInterceptRequest(webView, "http://frame.example.org/f.html");
        assertTrue(adBlocker.getSelectors("cdn.example.org", "http://frame.example.org/f.html").isEmpty());
    }

    @Test
    public void aStoredCustomRuleIsHiddenByTheShippedScriptWhenThePageFinishes() throws Exception {
        WebView webView = openPage();
        AdBlockDatabase.getInstance().addRule("example.com", "\".ad-box\"");
        client(webView).onPageFinished(webView, PAGE);
        BrowserActivityTest.RecordingWebView shadow = Shadow.extract(webView);
        // the rule is read on the web view's own thread; the call comes before the shipped script
        boolean hidden = false;
        for (int i = 0; i < 100 && !hidden; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (String script : shadow.scripts) {
                hidden |= script.startsWith("javascript:hideAd('[\".ad-box\"]');function hideAd(selectors) {");
            }
        }
        assertTrue(hidden);

        // the script reports what it hid through the page bridge
        ((AdBlockJsInterface) shadow.getJavascriptInterface("customAdblock")).onCustomAdBlocked(PAGE, 2);
        assertEquals(2, AdBlockDatabase.getInstance().getAllRules().get(0).getBlockedCount());
    }
}
