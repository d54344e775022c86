/*
 * Hosts a news article page in a WebView, loading either a bundled HTML template for native
 * articles or a video template under the article's original URL. Page scripts call back through
 * the "news" JavaScript bridge to get article HTML, request images, share or open the original,
 * and those calls reach the constructor's Handler as numbered messages. A WebViewClient passes
 * page start, finish and error events to a TemplateLoader, keyed by URL with a content id added
 * for file URLs, and to an optional listener. currentUrl is shared by the load methods and the
 * client callbacks and decides which load counts as the main page when failures are reported.
 * Touch handling reports image taps, tracks the deepest scroll for the read ratio, and can stop
 * parent views from taking gestures.
 */
package com.cmcm.onews.ui.detailpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.onews.api.JavaScriptInterfaceBase;
import com.cmcm.onews.event.ContentMessage;
import com.cmcm.onews.infoc.InfocReport2;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.ui.DetailWebview;
import com.cmcm.onews.ui.NewsOnePageDetailActivity;
import com.cmcm.onews.util.LocalJSNotify;
import com.cmcm.onews.util.NetworkUtil;
import com.cmcm.onews.util.share.ShareHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDetailWebView extends DetailWebview {
    private float touchStartY2 = 0;
    private Handler handler;
    private float scale = 0;
    private boolean titlePending = false;
    private WebViewBehaviorListener listener;
    /**
     * URL treated as the main page load. loadHtml and loadUrlTracked set it when asked, loadUrl
     * sets it only while it is still null, and shouldOverrideUrlLoading sets it once when
     * original-URL checking is on. Error callbacks compare failing URLs to it, ignoring case, to
     * decide whether the listener hears onLoadFailed.
     */
    private String currentUrl = null;
    private TemplateLoader templateLoader;

    /**
     * Parents that are told, on every touch dispatch, whether they may intercept; while null, no
     * parent is touched.
     */
    private ViewGroup[] interceptParentViews;
    private boolean needInterceptParent;

    /**
     * Largest vertical scroll position seen so far. It only grows, so getMaxScrollRadio measures
     * the deepest point read, not the current one.
     */
    private int scrollOffset;

    /**
     * Latch for setCheckOriginalUrl: once the first navigation has been captured into currentUrl,
     * it stays true until the check is armed again.
     */
    private boolean originalUrlChecked;
    private boolean checkOriginalUrl;

    /**
     * Every bridge request becomes a message on this Handler, so it must be non-null before page
     * scripts run; initWebView wires up the client, both bridges and the settings.
     */
    public NewDetailWebView(Context context, Handler handler2) {
        super(context, null);
        handler = handler2;
        templateLoader = new TemplateLoader();
        initWebView();
    }

    private String appendContentId(String url, ONews news) {
        if ((url == null) || (news == null)) {
            return url;
        } else {
            return url + "?contentid=" + news.getContentId();
        }
    }

    /**
     * Reads an asset as UTF-8 text and adds "\n" after each line, so line endings come out as
     * single newlines and the last line gains one. Any exception yields "", and the finally block
     * closes all three streams.
     */
    private String readAssetFile(String str) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = getResources().getAssets().open(str);
            if (inputStream == null) {
                return "";
            }
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder("");
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine + "\n");
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private String assetUrl(String webViewType) {
        return String.format("file:///android_asset/%s", webViewType + ".html");
    }

    /**
     * Sends one report with the action code, passing the category argument as the content id. The
     * bridge uses action 4 for share and 2 for open-original.
     */
    public static void reportClick(int action, String category) {
        InfocReport2 reporter = new InfocReport2();
        reporter.setAction(action);
        reporter.setContentId(category);
        reporter.report();
    }

    /**
     * Bridge registered as "news" for page scripts. Its methods run on the WebView's JavaScript
     * thread, not the UI thread, which is why view work is posted to the handler as messages.
     */
    public final class JSInterface extends JavaScriptInterfaceBase
    {
        /**
         * Reports action 4 when the article has a content id, sets the detail activity's share
         * flag, then opens sharing with the text from the page, the article title and the share
         * URL.
         */
        @JavascriptInterface
        public void shareNewsby(String text) {
            {
                if(getONews().getContentId() != null){
                    NewDetailWebView.reportClick(4, getONews().getContentId());
                }
                NewsOnePageDetailActivity.shareTriggered = true;
                ShareHelper.share(NewsSdk.INSTANCE.getAppContext(), text, getONews().getTitle(), getShareUrl(), "");
            }
        }

        /**
         * Reports action 2 when there is a content id, then posts message 3 so the handler can act
         * on the original URL.
         */
        @JavascriptInterface
        public void openOriginal() {
            if(getONews().getContentId() != null){
                reportClick(2, getONews().getContentId());
            }
            SdkLogger.log(new StringBuilder("[JavascriptInterface - openOriginal] : ").
                    append(getOrignalNewsUrl()).
                    append("[Url end]").toString());
            handler.sendMessage(handler.obtainMessage(3));
        }

        /**
         * Forwards the page's content height as message 4, but only on API 18 and below; on newer
         * releases the call does nothing.
         */
        @JavascriptInterface
        public void setWebViewHeight(int height) {
            if (android.os.Build.VERSION.SDK_INT <= 18) {
                SdkLogger.log(new StringBuilder("[JavascriptInterface - setWebViewHeight] : ").append(height).append("[end]").toString());
                Message message = handler.obtainMessage(4);
                message.obj = Integer.valueOf(height);
                handler.sendMessage(message);
            }
        }

        /**
         * Returns the stored article HTML after fixImageSources has stripped "htt" from image
         * sources. The page therefore cannot fetch the images itself and asks for them back
         * through setImgbyVolley.
         */
        @JavascriptInterface
        public String getArticle() {
            SdkLogger.log(new StringBuilder("[JavascriptInterface - getArticle] : ").append(NewDetailWebView.this.getArticle()).append("[article end]").toString());
            return fixImageSources(NewDetailWebView.this.getArticle());
        }

        @JavascriptInterface
        public void onArticleLoaded() {
            handler.sendMessage(handler.obtainMessage(7));
        }

        /**
         * Builds the video payload from the "v" query parameter of the original URL, so
         * ".../watch?v=abc" gives {"id":"abc","title":...}. Returns "" when there is no news or no
         * original URL, and an empty id when the parameter is absent.
         */
        @JavascriptInterface
        public String getVideoData() {
            String videoId = "";

            if(getONews() != null){
                String videoOriginUrl = getOrignalNewsUrl();
                if(videoOriginUrl != null){
                    Uri uri = Uri.parse(videoOriginUrl);
                    String v = uri.getQueryParameter("v");
                    videoId = getVideoDetail(v,getONews().getTitle());
                }
            }

            return videoId;
        }

        @JavascriptInterface
        public void setImgbyVolley(String imgSrcFromJs, String imgId) {
            SdkLogger.log(new StringBuilder("[Js : setImgbyVolley] imgSrc : htt").append(imgSrcFromJs).append(" - callBackDom : ").append(imgId).toString());
            setImg("htt" + imgSrcFromJs, imgId, false);
        }

        /**
         * Same as setImgbyVolley, except the request is marked as allowed to come from cache.
         */
        @JavascriptInterface
        public void setImgbyVolleyCache(String imgSrcFromJs, String imgId) {
            SdkLogger.log(new StringBuilder("[Js : setCacheImgbyVolley] imgSrc : htt").append(imgSrcFromJs).append(" - callBackDom : ").append(imgId).toString());
            setImg("htt" + imgSrcFromJs, imgId, true);
        }

        /**
         * A null id or title becomes "", so both keys get string values; a JSONException is only
         * logged, and whatever was put so far is returned.
         */
        private String getVideoDetail(String videoCode, String title) {
            JSONObject localJSONObject = new JSONObject();
            try {
                if (videoCode == null) {
                    videoCode = "";
                }
                localJSONObject.put("id", videoCode);
                if (title == null) {
                    title = "";
                }
                localJSONObject.put("title", title);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
            return localJSONObject.toString();
        }

        /**
         * Wraps the source, target DOM id and cache flag in a ContentMessage and posts it as
         * message 1, for the handler to load and hand back to the page.
         */
        private void setImg(String imgSrc, String callBackDom, boolean isFromCache) {
            ContentMessage contentMessage = new ContentMessage(imgSrc, callBackDom, isFromCache);
            Message msg = handler.obtainMessage(1);
            msg.obj = contentMessage;
            handler.sendMessage(msg);
        }
    }

    /**
     * 去掉图片地址开头的"htt"，图片交由本地加载
     */
    public String fixImageSources(String str) {
        Matcher matcher = Pattern.compile("<img\\s*([^>]*)\\s*src=['\"](.*?)['\"]\\s*([^>]*)>", 2).matcher(str);
        StringBuffer fixed = new StringBuffer();
        while (matcher.find()) {
            String src = matcher.group(2);
            String imgURL = "";
            if (src.startsWith("htt")) {
                imgURL = src.substring(src.indexOf("htt")+3);
            }
            matcher.appendReplacement(fixed, Matcher.quoteReplacement(str.substring(matcher.start(), matcher.start(2)) + imgURL + str.substring(matcher.end(2), matcher.end())));
        }
        matcher.appendTail(fixed);
        return fixed.toString();
    }

    /**
     * Only file URLs get the content id query, which gives the TemplateLoader a key per article
     * for local templates; network URLs pass through unchanged.
     */
    private String resolveUrl(String url) {
        if (isFileUrl(url)) {
            ONews mTempNews = getONews();
            return appendContentId(url, mTempNews);
        }
        return url;
    }

    /**
     * Returns "" instead of null when there is no news or no original URL, so loadVideoNews has a
     * base URL string in every case.
     */
    private String getHttpArticleUrl(ONews news) {
        if(news != null && !TextUtils.isEmpty(news.getOriginalUrl())){
            return news.getOriginalUrl();
        }else{
            return "";
        }
    }

    /**
     * An exception in any step is logged and swallowed, and the steps after the failing one are
     * skipped.
     */
    private void initWebView() {
        try {
            setWebViewClient(new DetailWebViewClient());
            addJavascriptInterface(new JSInterface(), "news");
            addJavascriptInterface(new LocalJSNotify(getContext()), "android");
            configureSettings();
            setWebChromeClient(new WebChromeClient());
        } catch (Exception e) {
            Log.e("NewDetailWebView", "initWebView exception! ", e);
        }
    }

    private boolean isFileUrl(String str) {
        return str != null && str.length() >= "file:///".length() && "file:///".equalsIgnoreCase(str.substring(0, "file:///".length()));
    }

    private String getNewsDetailNativeTemplate(){
        return assetUrl("onews__template_for_view");
    }

    private String getNewsDetailVideoTemplate() {
        return assetUrl("onews__video__template");
    }

    /**
     * 将WebView的各种属性统一在这里设置。
     */
    private void configureSettings() {
        // JavaScript and DOM storage are on, caching is the default, and file access, database,
        // app cache, password saving and extra windows are off. Overview mode with a wide viewport
        // fits the page to the view width. The SDK checks make the universal-access and
        // zoom-button calls only on releases that have them, and set plugin state and render
        // priority only below API 18.
        if (getSettings() != null) {
            WebSettings webSettings = getSettings();
            // Adds a marker to the existing user agent instead of replacing it, so pages still see
            // the platform's browser string.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " Skyview");

            webSettings.setJavaScriptEnabled(true);

            webSettings.setBuiltInZoomControls(false);

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDatabaseEnabled(false);
            webSettings.setAppCacheEnabled(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setSavePassword(false);
            // 不允许在本Webview中开启新的Window
            webSettings.setSupportMultipleWindows(false);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // 隐藏webview自带的放大和缩小按钮
                webSettings.setDisplayZoomControls(false);
            }

            if (android.os.Build.VERSION.SDK_INT < 18) {
                webSettings.setPluginState(WebSettings.PluginState.ON);

                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            }
        }
    }

    /**
     * Acts only while currentUrl is the native template. A non-zero code is reported as an error
     * first, and the load is then marked finished in either case. The key carries the content id
     * so it matches what resolveUrl produced when the load started.
     */
    public void handleError(int i, String str) {
        if (isNativeTemplate(currentUrl)) {
            String str2 = appendContentId(currentUrl, getONews());
            if (i != 0) {
                templateLoader.onLoadError(str2, true, i, str);
            }
            templateLoader.onLoadFinished(str2);
        }
    }

    /**
     * Stores the article before loading because the template's scripts read it back through
     * getArticle; the template URL becomes currentUrl.
     */
    public void loadNativeNews(ONews news) {
        setONews(news);
        loadUrlTracked(getNewsDetailNativeTemplate(), true);
    }

    /**
     * Loads the asset file's HTML with str as the base URL, so relative links and the page origin
     * come from str, not from the asset path. With recordUrl set, str becomes currentUrl.
     */
    public void loadHtml(String str, String fileName, boolean recordUrl) {
        if (recordUrl) {
            currentUrl = str;
        }
        super.loadDataWithBaseURL(str, readAssetFile(fileName), "text/html", "utf-8", null);
    }

    /**
     * Unlike loadUrl, this replaces currentUrl whenever z is true, even if one is already set.
     */
    public void loadUrlTracked(String str, boolean z) {
        if (z) {
            currentUrl = str;
        }
        super.loadUrl(str);
    }

    public boolean isNativeTemplate(String str) {
        if (str != null) {
            return getNewsDetailNativeTemplate().equals(str);
        }
        return false;
    }

    /**
     * The video template is loaded as data under the article's original URL, so currentUrl becomes
     * that URL (or "" when there is none), not the asset URL.
     */
    public void loadVideoNews(ONews n) {
        setONews(n);
        loadHtml(getHttpArticleUrl(n), "onews__video__template.html", true);
    }

    public boolean isVideoTemplate(String url) {
        if (url == null) {
            return false;
        } else {
            return getNewsDetailVideoTemplate().equals(url);
        }
    }

    /**
     * Flags the title for resetting, then calls the page's cleanContent script function, which the
     * loaded page has to define.
     */
    public void cleanContent2() {
        setNeedReSetTitle(true);
        loadUrl("javascript:cleanContent()");
    }

    /**
     * Dropping the listener stops callbacks after destruction; the template loader is released
     * last.
     */
    @Override
    public void destroy() {
        super.destroy();
        listener = null;
        templateLoader.release();
    }

    /**
     * Before each dispatch, every registered parent is told whether to stop intercepting, using
     * the current needInterceptParent value; the event then goes on to normal WebView handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (interceptParentViews != null) {
            for (ViewGroup viewGroup : interceptParentViews) {
                viewGroup.requestDisallowInterceptTouchEvent(needInterceptParent);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Does not reload the view itself. It reports the resolved current URL to the template loader
     * as an error with code -23 and the same flag used for HTTP errors.
     */
    public void reloadCurrent() {
        String mLoadUrl = resolveUrl(currentUrl);
        templateLoader.onLoadError(mLoadUrl, true, -23, "");
    }

    /**
     * True only for image and image-inside-link hits; every other hit type, or no hit result,
     * gives false.
     */
    public boolean isOnImage() {
        boolean bHitImage = false;
        WebView.HitTestResult hitTestResult = getHitTestResult();
        if(hitTestResult != null){
            switch (hitTestResult.getType()) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    bHitImage = true;
                    break;

                case WebView.HitTestResult.UNKNOWN_TYPE:
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                case WebView.HitTestResult.PHONE_TYPE:
                case WebView.HitTestResult.GEO_TYPE:
                case WebView.HitTestResult.EMAIL_TYPE:
                case WebView.HitTestResult.EDIT_TEXT_TYPE:
                default:
                    break;
            }
        }
        return bHitImage;
    }

    /* 计算文章页阅读百分比 */
    public float getMaxScrollRadio() {
        // Measures the deepest scroll reached, not the current one, and scales content height to
        // pixels. Example: height 2000 at scale 1.5 is 3000 px; with scrollOffset 1200 and a view
        // 800 px tall, the ratio is 2000/3000 ≈ 0.67. It returns 0 until the content has height.
        float contentHeight = getContentHeight() * getScale();
        return contentHeight > 0.0f ? ((float) (scrollOffset + getHeight())) / contentHeight : 0.0f;
    }

    /**
     * Records the first URL ever loaded as currentUrl and keeps it afterwards, so later calls such
     * as "javascript:cleanContent()" do not replace the main page.
     */
    @Override
    public void loadUrl(String url) {
        if (currentUrl == null) {
            currentUrl = url;
        }
        super.loadUrl(url);
    }

    /**
     * Passes page events to the TemplateLoader and the listener. Start and finish handling skip
     * the empty "data:text/html,<html></html>" page.
     */
    class DetailWebViewClient extends WebViewClient {
        String startedUrl;

        DetailWebViewClient() {
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean z) {
            super.doUpdateVisitedHistory(webView, url, z);
            if (listener != null) {
                listener.onUpdateVisitedHistory(webView, url, z);
            }
        }

        /**
         * Marks the page ready. For the video template with no Wi-Fi or mobile connection, it
         * tells the listener the load failed before reporting the finish. The native template is
         * left out here; its finish reaches the loader through handleError.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (!"data:text/html,<html></html>".equals(url)) {
                setPageReady(true);
                if (listener != null) {
                    if (isVideoTemplate(url) && !NetworkUtil.isWifiOrMobileConnected(getContext())) {
                        listener.onLoadFailed();
                    }
                    listener.onPageFinished(url);
                }
                if (!isNativeTemplate(url)) {
                    templateLoader.onLoadFinished(resolveUrl(url));
                }
            }
        }

        /**
         * isNative is true when the starting URL equals currentUrl, ignoring case, which marks
         * this start as the main page for the loader. While currentUrl is null, every start is
         * non-main.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            startedUrl = url;
            if (!"data:text/html,<html></html>".equals(url)) {
                boolean isNative;
                if (currentUrl == null) {
                    isNative = false;
                } else {
                    isNative = currentUrl.equalsIgnoreCase(url);
                }
                templateLoader.onLoadStarted(resolveUrl(url), isNative);
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }
        }

        /**
         * Legacy callback, handled only below API 23. On newer releases the newer overload's
         * default implementation forwards main-frame errors here from its super call, and the
         * version check stops them being reported twice. onLoadFailed fires only when the failing
         * URL is currentUrl.
         */
        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            if (android.os.Build.VERSION.SDK_INT < 23 && currentUrl != null) {
                if (listener != null && currentUrl.equalsIgnoreCase(failingUrl)) {
                    listener.onLoadFailed();
                }
                if (failingUrl != null) {
                    String resovedUrl = resolveUrl(failingUrl);
                    templateLoader.onLoadError(resovedUrl, false, errorCode, description);
                }
            }
        }

        /**
         * On API 23 and above, failed subresource requests arrive here too. Only a failure of
         * currentUrl reaches the listener, but every failure goes to the loader. A null error is
         * reported as code -22 with a fixed description.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (android.os.Build.VERSION.SDK_INT >= 23 && currentUrl != null) {
                if (request != null) {
                    Uri url = request.getUrl();
                    if (url != null) {
                        String appedUrl = url.toString();
                        if (listener != null && currentUrl.equalsIgnoreCase(appedUrl)) {
                            listener.onLoadFailed();
                        }
                        int errorCode = -22;
                        String errorDesc = "Error is null";
                        if (error != null) {
                            errorCode = error.getErrorCode();
                            errorDesc = (String) error.getDescription();
                        }
                        String resolvedUrl = resolveUrl(url.toString());
                        templateLoader.onLoadError(resolvedUrl, false, errorCode, errorDesc);
                    }
                }
            }
        }

        /**
         * Filters the same way as the newer onReceivedError, but reports the HTTP status with an
         * empty description and the flag set to true; a null response gives -21.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (android.os.Build.VERSION.SDK_INT >= 23 && currentUrl != null) {
                if (request != null) {
                    Uri url = request.getUrl();
                    if (url != null) {
                        String appedUrl = url.toString();
                        if (listener != null && currentUrl.equalsIgnoreCase(appedUrl)) {
                            listener.onLoadFailed();
                        }
                        int errorCode = -21;
                        String errorDesc = "Response is null";
                        if (errorResponse != null) {
                            errorCode = errorResponse.getStatusCode();
                            errorDesc = "";
                        }
                        String resolvedUrl = resolveUrl(url.toString());
                        templateLoader.onLoadError(resolvedUrl, true, errorCode, errorDesc);
                    }
                }
            }
        }

        /**
         * Keeps the latest zoom scale in the outer view's field.
         */
        @Override
        public void onScaleChanged(WebView view, float origin, float scale) {
            NewDetailWebView.this.scale = scale;
        }

        /**
         * With original-URL checking armed, the first navigation the page attempts becomes
         * currentUrl, once. The listener decides whether to take over the URL; without a listener,
         * the WebView loads it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (checkOriginalUrl && !originalUrlChecked) {
                originalUrlChecked = true;
                currentUrl = url;
            }
            if (listener != null) {
                return listener.shouldOverrideUrl(url);
            }
            return false;
        }
    }

    /**
     * Arms or disarms the check and clears the latch, so the next navigation can be captured
     * again.
     */
    public void setCheckOriginalUrl(boolean z) {
        checkOriginalUrl = z;
        originalUrlChecked = false;
    }

    /**
     * Read on every touch dispatch, so a change takes effect from the next event without
     * registering the parents again.
     */
    public void setNeedInterceptParent(boolean z) {
        needInterceptParent = z;
    }

    public void setNeedInterceptParentViews(ViewGroup... viewGroupArr) {
        interceptParentViews = viewGroupArr;
    }

    public void setViewBehaviorListener(WebViewBehaviorListener webViewBehaviorListener) {
        listener = webViewBehaviorListener;
    }

    /**
     * Keeps the deepest vertical offset reached; scrolling back up does not lower it.
     */
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        scrollOffset = Math.max(scrollOffset, top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A release over an image sends onImageTap,
        // and every event is then passed to the listener before default handling.
        switch (event.getAction()) {
            case 0:
                touchStartY2 = event.getY();
                break;
            case 1: {
                float distance = event.getY() - touchStartY2;
                if (listener != null && isOnImage()) {
                    listener.onImageTap();
                }
                break;
            }
            default:
                break;
        }
        if (listener != null) {
            listener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Set through setViewBehaviorListener. While none is set these events are dropped, and URL
     * overrides return false.
     */
    public interface WebViewBehaviorListener {
        void onUpdateVisitedHistory(WebView webView, String str, boolean z);

        boolean shouldOverrideUrl(String str);

        void onImageTap();

        void onPageStarted(String str);

        void onPageFinished(String str);

        void onLoadFailed();

        void onTouch(MotionEvent motionEvent);
    }
}
