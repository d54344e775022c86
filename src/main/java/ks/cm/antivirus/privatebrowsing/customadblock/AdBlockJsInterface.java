/*
 * Receives callbacks that page JavaScript in an ElementWebView makes through the Android
 * JavaScript bridge. A user-picked selector arrives in addCustomRule, is filed under the host's
 * top private domain and saved in AdBlockDatabase. Block and hide notifications go to the
 * browser's ad blocker, and for custom blocks they are also added to the domain's stored count.
 * Callbacks also show toasts or send report events.
 */
package ks.cm.antivirus.privatebrowsing.customadblock;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.report.AdblockReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.logging.DebugLog;
import com.drarivik.util.log.Logger;
import com.telbenex.cc.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;

public class AdBlockJsInterface {
    /**
     * Taken from the browser activity singleton when this object is constructed, so that activity
     * must already exist.
     */
    private Context context = BrowserActivity.getInstance().getController().getContext();

    private ElementWebView webView = null;

    public AdBlockJsInterface(ElementWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void addCustomRule(String host, String selector) {
        if (DebugLog.debugEnabled) {
            Logger.debug("CustomAdBlockInterface", "addCustomRule " + host + " " + selector);
        }
        Toast.makeText(context, R.string.v, Toast.LENGTH_SHORT).show();
        AdblockReport.reportAdblock(AdblockReport.typeNineteen, 0, 0, 0, host);
        HashMap<String, String> reportMap = new HashMap<>();
        // Uses Guava's public-suffix data: for example, host news.example.co.uk gives
        // example.co.uk. The same reduction in onCustomAdBlocked makes a stored rule and its block
        // count share one key.
        String topDomain = com.google.common.net.InternetDomainName.from(host).topPrivateDomain().toString();
        AdBlockDatabase.getInstance().addRule(topDomain, selector);
        reportMap.put("domain", topDomain);
        reportMap.put("rule", selector);
        reportMap.put("action", "1");
        ReportHelper.reportEvent("armorfly_adblock_custom_rule", reportMap);
    }
    
    @JavascriptInterface
    public void warn() {
        Toast.makeText(BrowserActivity.getInstance().getController().getContext(),
                R.string.l, Toast.LENGTH_SHORT).show();
        AdblockReport.reportAdblock(AdblockReport.typeEighteen, 0, 0, 0, "");
    }

    @JavascriptInterface
    public void onCustomAdBlocked(String url, int number) {
        ((PBAdBlocker) BrowserActivity.getInstance().getController().getAdBlocker(1)).postWebViewBlockEvent(url, number, webView,
                webView.getAdblockerState());
        // Stays null when the URL cannot be parsed, and in that case the count update is skipped.
        String topDomain = null;
        try {
            URI uri = new URI(url);
            topDomain = com.google.common.net.InternetDomainName.from(uri.getHost()).topPrivateDomain().toString();
        } catch (URISyntaxException e) {
        }
        if (topDomain != null) {
            AdBlockDatabase.getInstance().increaseBlockCount(topDomain, number);
        }
    }

    @JavascriptInterface
    public void onElementHideMatched(String url, int number) {
        ((PBAdBlocker) BrowserActivity.getInstance().getController().getAdBlocker(1)).postBlockEvent(url, number,
                webView.getAdblockerState());
        if (DebugLog.debugEnabled)
            DebugLog.log("CustomAdBlockInterface", "hidden node number is " + number
                    + " host " + (url == null ? "" : url));
        
    }

}
