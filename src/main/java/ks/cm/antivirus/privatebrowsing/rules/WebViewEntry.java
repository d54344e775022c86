package ks.cm.antivirus.privatebrowsing.rules;

import android.webkit.WebView;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

/**
 * Ties a WebView to its page's block state, with the page URL and a block count. Every field
 * except blockCount is final.
 */
public class WebViewEntry {
    private final String url;
    private int blockCount;
    private final WebView webView;
    private final  PageBlockState blockState;

    public WebViewEntry(String url,int blockCount, WebView webView,  PageBlockState blockState) {
        this.url = url;
        this.blockCount = blockCount;
        this.webView = webView;
        this.blockState = blockState;
    }

    public String getUrl() {
        return url;
    }
    
    public int getBlockCount() {
        return this.blockCount;
    }

    public WebView getWebView() {
        return webView;
    }

    public  PageBlockState getBlockState() {
        return blockState;
    }
}
