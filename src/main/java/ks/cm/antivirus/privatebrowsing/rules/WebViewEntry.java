package ks.cm.antivirus.privatebrowsing.rules;

import android.webkit.WebView;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

/**
 * Ties a WebView to the block rule that applies to it, under a key and an index. Every field
 * except index is final.
 */
public class WebViewEntry {
    private final String key;
    private int index;
    private final WebView webView;
    private final  PageBlockState rule;

    public WebViewEntry(String key,int index, WebView webView,  PageBlockState rule) {
        this.key = key;
        this.index = index;
        this.webView = webView;
        this.rule = rule;
    }

    public String getKey() {
        return key;
    }
    
    public int getIndex() {
        return this.index;
    }

    public WebView getWebView() {
        return webView;
    }

    public  PageBlockState getRule() {
        return rule;
    }
}
