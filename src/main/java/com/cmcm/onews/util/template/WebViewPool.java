/*
 * Keeps a single detail web view for the process that loads a local HTML template once and is
 * reused for each article. The template's script calls back through JSInterface ("news") and
 * LocalJSNotify. Those callbacks pull the article HTML, request images, report height and open
 * links, and most of them are forwarded to DetailReporter. The page-ready flag, the scroll state
 * and the static view are shared by every caller. A caller gets the view from acquireWebView and
 * clears it with resetContent before showing new content.
 */
package com.cmcm.onews.util.template;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.onews.api.JavaScriptInterfaceBase;
import com.cmcm.onews.event.DetailReporter;
import com.cmcm.onews.infoc.InfocReport2;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.ui.DetailWebview;
import com.cmcm.onews.ui.NewsOnePageDetailActivity;
import com.cmcm.onews.util.DeviceIdUtil;
import com.cmcm.onews.util.LocalJSNotify;
import com.cmcm.onews.util.share.ShareHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewPool  {
    private static WebViewPool instance = null;
    private final String    templateName = "onews__template";
    /**
     * Static, so the view outlives screens and every caller receives the same instance.
     */
    static DetailWebview webView;

    private static JSInterface jsInterface = null;

    /**
     * Scroll direction last reported: none, up (top) or down (bottom). It is used so that a
     * direction is sent only when it changes.
     */
    final int stateNone = 0;
    final int stateTop = 1;
    final int stateBottom = -1;
    int state = stateNone;
    private boolean initialized = false;

    private WebViewPool() {
        init();
    }
    
   // Strips the "htt" prefix from img sources; the template hands them back through setImgbyVolley.
   private String replaceImageUrls(String innerHtml) {
        String html = innerHtml;
        // Group 1 holds the attributes before src, group 2 the quoted URL and group 3 the
        // attributes after it, matched without regard to case.
        String regex = "<img\\s*([^>]*)\\s*src=['\"](.*?)['\"]\\s*([^>]*)>";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(html);
        StringBuffer fixed = new StringBuffer();
        while (matcher.find()) {
            String originUrl = matcher.group(2);
            String newUrl = "";
            if (originUrl.startsWith("htt")) {
                int index = originUrl.indexOf("htt");
                newUrl = originUrl.substring(index + 3);
            }
            // Rebuilds the tag from the original text around group 2, so only the URL changes.
            // quoteReplacement keeps any $ or backslash in the HTML from being read as a group
            // reference.
            matcher.appendReplacement(fixed, Matcher.quoteReplacement(html.substring(matcher.start(), matcher.start(2)) + newUrl + html.substring(matcher.end(2), matcher.end())));
        }
        matcher.appendTail(fixed);
        return fixed.toString();
    }
    /**
     * Sends one report per call. JSInterface passes action 2 when the original is opened and
     * action 4 when the article is shared.
     */
    public static void reportAction(int actionId, String newsId) {
        InfocReport2 report = new InfocReport2();
        report.setAction(actionId);
        report.setContentId(newsId);
        report.report();
    }
    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }
    class ChromeClient extends WebChromeClient {
    }
    class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Marks the template as loaded. init set the flag to false right after starting the
            // load.
            SdkLogger.log("[onPageFinished]");
            webView.setPageReady(true);
            DetailReporter.sendPageFinished(url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from navigating by itself; the URL goes to
            // DetailReporter instead.
            DetailReporter.openUrl(url);
            return true;
        }
    }
    private void init() {
        try{
            // The view is built from the SDK context, so that context must be set before the first
            // getInstance call. A failure here is logged and leaves webView null, which
            // acquireWebView retries.
            webView = new DetailWebview(NewsSdk.LEGACY_INSTANCE.getContext(), null);
            if(webView != null){
                webView.setWebViewClient(new PageWebViewClient());

                jsInterface = new JSInterface();
                //for js callback
                webView.addJavascriptInterface(jsInterface, "news");
                webView.addJavascriptInterface(new LocalJSNotify(webView.getContext()), LocalJSNotify.NAME);
                configureSettings();
                setupChromeClient();
                setupTouchListener();
                webView.loadUrl(getTemplateUrl());
                // Set after loadUrl, so the flag stays false until onPageFinished runs for the
                // template.
                webView.setPageReady(false);
            }
        }catch(Exception e){
            SdkLogger.log("init WebView Pool fail !");
            e.printStackTrace();
        }
    }
    private void configureSettings() {
        WebSettings settings = webView.getSettings();
        if (settings == null) return;
        // Appends a fixed marker to the existing user agent instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " Liebao");
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true); 
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // Blocks file-scheme pages from reading other files or origins on versions that support
        // these settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
    }
    private void setupChromeClient() {
        webView.setWebChromeClient(new ChromeClient() {
            
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                // Keeps the default alert handling.
                return super.onJsAlert(view, url, message, result);
            }

            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Reports the URL of the shared view, not of the view argument passed in.
                DetailReporter.sendPageProgress(webView.getUrl(), progress);
            }
        });
    }
    private void setupTouchListener() {
        webView.setOnDetailWebviewTouchListener(new DetailWebview.OnDetailWebviewTouchListener() {
            
            @Override
            public void onScrolledUp() {
                // A drag reports direction 2 once and then stays quiet until the direction flips
                // or resetState clears it.
                if (stateBottom != state) {
                    DetailReporter.sendScrollDirection(2);
                    state = stateBottom;
                }
            }
            
            @Override
            public void onScrolledDown() {
                // The mirror case reports 1, which gives the sequence down, down, up → 1, then 2.
                if (stateTop != state) {
                    DetailReporter.sendScrollDirection(1);
                    state = stateTop;
                }
            }
            
            @Override
            public void onFlingRight() {
            }
            
            @Override
            public void onFlingLeft() {
            }
            
            @Override
            public void onTouchMove() {
            }
        });
    }
    public final class JSInterface extends JavaScriptInterfaceBase {
        
        /**
         * Interface for js 
         * @return android id
         */
        @JavascriptInterface
        public String getAndroidId() {
            // Uses the SDK context, not the view's, and returns null when that context is unset.
            String deviceId = null;
            if (NewsSdk.LEGACY_INSTANCE.getContext() != null) {
                deviceId = DeviceIdUtil.getDeviceId(NewsSdk.LEGACY_INSTANCE.getContext());
            }
            return deviceId;
        }
           
        
        @JavascriptInterface
        public String getArticle() {
            // The stored article is logged and then passed through replaceImageUrls, so the
            // template receives image sources without their "htt" prefix.
            SdkLogger.log("[JavascriptInterface - getArticle] : " + webView.getArticle() + "[article end]");
            String article = replaceImageUrls(webView.getArticle());
            return article;              
        }
        @JavascriptInterface
        public void openOriginal() {
            // Reports only when the article has a content id, but always opens the original URL.
            if (webView.getONews().getContentId() != null) {
                reportAction(2, webView.getONews().getContentId());
            }
            SdkLogger.log("[JavascriptInterface - openOriginal] : " + webView.getOrignalNewsUrl() + "[Url end]");
            NewsOnePageDetailActivity.shareInProgress = true;
            DetailReporter.openUrl(webView.getOrignalNewsUrl());
        }
        @JavascriptInterface
        public void shareNewsby(String packageName) {
            // Sets shareInProgress before the share starts, as openOriginal does before opening.
            if (webView.getONews().getContentId() != null) {
                reportAction(4, webView.getONews().getContentId());
            }
            NewsOnePageDetailActivity.shareInProgress = true;
            ShareHelper.share(NewsSdk.LEGACY_INSTANCE.getContext(), packageName, webView.getONews().getTitle(), webView.getShareUrl(), "");
        }
        
        @JavascriptInterface
        public void goRelatedNews(String url) {
            // Related links go through the same path as links the page tries to navigate to.
            SdkLogger.log("[JavascriptInterface - goRelatedNews] : " + url + "[end]");
            DetailReporter.openUrl(url);
        }
        
        @JavascriptInterface
        public void setImgbyVolley(String imgUrl, String node) {
            // Puts back the "htt" prefix that replaceImageUrls removed, giving the full image URL.
            // node names the DOM element that will receive the image.
            SdkLogger.log("[Js : setImgbyVolley] imgSrc : " + imgUrl + " - callBackDom : " + node);
            DetailReporter.loadImage("htt" + imgUrl, node, false);
        }
        
        @JavascriptInterface
        public void setImgbyVolleyCache(String imgUrl, String node) {
            SdkLogger.log("[Js : setCacheImgbyVolley] imgSrc : " + imgUrl + " - callBackDom : " + node);
            DetailReporter.loadImage("htt" + imgUrl, node, true);
        }
        
        @JavascriptInterface
        public void setWebViewHeight(int height) {
            // The height comes from the page's script and is passed to the reporter unchanged.
            SdkLogger.log("[JavascriptInterface - setWebViewHeight] : " + height + "[end]");
            DetailReporter.reportWebViewHeight(height);
        }
        
        
    }
    public DetailWebview acquireWebView() {
        // Detaches the view from any earlier parent, so the caller can add it to a new layout.
        if (null != webView) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        }
        else{
            // Rebuilds the view when the first init failed. This can still return null if init
            // fails again.
            init();
        }
        return webView;
    }
    /**
     * Clears the scroll state and asks the template script to empty its content. The page itself
     * is not reloaded, so the page-ready flag stays as it was.
     */
    public void resetContent() {
        resetState();
        webView.setNeedReSetTitle(true);
        webView.loadUrl("javascript:cleanContent()");
    }
    public String getTemplateUrl() {
        return String.format("file:///android_asset/%s", templateName + ".html");
    }
    public void resetState(){
        state = stateNone;
    }

}
