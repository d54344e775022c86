/*
 * Wraps the platform WebView as a browser tab page that adds offline archive loading, ad-block
 * rule injection, video download detection and usage reporting. Construction calls init, which
 * installs the JavaScript bridges and settings and creates the main-thread handler.
 * setKWebViewClient then installs a client whose page callbacks do the following: they reset
 * per-page state, queue jump and blank messages back through that handler, and run ad-rule lookups
 * on one background thread shared by all instances. Those messages reach the owner through the
 * QuickWebViewCallBack set by setTabCallBack, keyed by the index from setIndex. destroy and
 * finalize tear down the clients, handler messages and settings registration.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cmcm.cmadsdk.adsdk.utils.AdSdkUtils;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.events.WebPageInfo;
import com.drarivik.browser.events.WebViewRequest;
import com.drarivik.browser.core.apis.IKOnScrollChangedListener;
import com.drarivik.browser.core.apis.IKWebViewClient;
import com.drarivik.browser.extension.PageExtensions;
import com.drarivik.browser.ext_youtube_floating.YoutubeFloatingPlayer;
import com.drarivik.browser.facebook.FacebookImageHelper;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportEvents;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.base.ReflectionHelper;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.Assure;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.utils.VideoDownloadUtils;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.DownloadInfo;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.DownloadManagerCheck;
import com.drarivik.download_refactor.handler.FetchUrlMimeType;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;
import ks.cm.antivirus.privatebrowsing.customadblock.AdBlockDatabase;
import ks.cm.antivirus.privatebrowsing.customadblock.AdBlockJsInterface;
import ks.cm.antivirus.privatebrowsing.customadblock.AdBlockScripts;
import ks.cm.antivirus.privatebrowsing.login.JsEngine;

import org.chromium.base.ApiCompatibilityUtils;
import org.chromium.base.ThreadUtils;
import org.json.JSONObject;

public class ElementWebView extends FastScrollWebView {

    /**
     * Lets an owner look at touches first; returning true consumes the event and the WebView never
     * sees it.
     */
    public static interface IKOnTouchEventListener {
        public boolean onTouchEvent (ElementWebView view, MotionEvent event);
    }

    /**
     * Wrapper built in init and registered with SettingsModel so global setting changes reach this
     * view; it stays null until init has run.
     */
    private KAndroidWebViewSettings mSettings;

    private IKOnScrollChangedListener mOnScrollChangedListener;

    private IKOnTouchEventListener mOnTouchEventListener;
    /**
     * Message codes for uiHandler. The blank code is sent when about:blank finishes loading, and
     * the jump code carries a URL that should open in the next page.
     */
    private final static int MSG_UI_BLANK_CALLED = 201;
    private final static int MSG_UI_JUMP_TO_NEXT = 202;
    /**
     * Position handed back to mQuickWebViewCallBack so the owner knows which page saved state or
     * asked to jump.
     */
    private int mIndex;
    private QuickWebViewCallBack mQuickWebViewCallBack;

    public final static String ABOUT_BLANK = "about:blank";
    /**
     * Base URL given to pre-KitKat archive loads; getUrl reports it while such an archive is
     * shown.
     */
    private final static String FAKE_SAVED_PAGE_URL = "file:///offline_pages/fake_root.mht";
    public final static String OFFLINE_PAGES_SUFFIX = ".mht";
    public final static String WEB_ARCHIVE_MINE = "application/x-webarchive-xml";

    private JsEngine mJsEngine;
    @Override
    public void setNetworkAvailable(final boolean networkUp) {
        ThreadManager.post(0, new Runnable() {
            @Override
            public void run() {
                try {
                    ElementWebView.super.setNetworkAvailable(networkUp);
                } catch (NullPointerException e) {
                }
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // A null URL is ignored, so no load happens and nothing is logged.
        if (url == null) return;
        // Archive paths such as "/storage/emulated/0/a.mht" go through loadOfflinePage; everything
        // else, including javascript: URLs, goes to the platform load.
        if (isOfflinePage(url)) {
            loadOfflinePage(url);
        } else {
            super.loadUrl(url);
        }
        // In debug builds only page loads are logged; javascript: injections and about:blank are
        // filtered out as noise.
        if (DebugLog.debugEnabled) {
            if (!url.startsWith("javascript") && !url.equals(ABOUT_BLANK))
                Log.d("WebViewProfiling", "loadUrl " + url);
        }
    }

    private boolean isOfflinePage(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("file://") || url.startsWith("/storage")) && url.endsWith(".mht");
    }

    private void loadOfflinePage(String filepath) {
        if (TextUtils.isEmpty(filepath)) return;
        // Before KitKat the archive is read into memory and loaded as web-archive data. From
        // KitKat on, the file URL is loaded directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                String archive;
                int startIndex = filepath.indexOf("/storage");
                if (startIndex > -1) {
                    archive = getStringFromFile(filepath.substring(startIndex, filepath.length()));
                }else {
                    archive = getStringFromFile(filepath);
                }
                // Set before loading so getUrl already answers with the fake URL. onPageStarted
                // keeps it only while the started URL equals that fake URL.
                this.mLoadedSavePageUrl = FAKE_SAVED_PAGE_URL;
                super.loadDataWithBaseURL(FAKE_SAVED_PAGE_URL, archive, WEB_ARCHIVE_MINE, "UTF-8", null);
            } catch (Exception e) {
                // A read failure only prints the trace; nothing is loaded and the current page
                // stays.
                e.printStackTrace();
            }
        } else {
            super.loadUrl(filepath.startsWith("/storage") ? "file://" + filepath : filepath);
        }
    }

    private String getStringFromFile(String path) throws Exception {
        FileInputStream fin = new FileInputStream(new File(path));
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public String convertStreamToString(InputStream is) throws Exception {
        // Decodes with the platform default charset, line by line. Each line is given a "\n", so
        // "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Runs on the main looper, so jump and blank callbacks reach the owner on the UI thread even
     * when they were queued from WebView client callbacks.
     */
    @SuppressLint("HandlerLeak")
    private class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_BLANK_CALLED:
                    ElementWebView.this.onBlankCalled();
                    break;
                case MSG_UI_JUMP_TO_NEXT:
                    ElementWebView.this.jumpToNextPage((String) msg.obj);
                    break;
            }
        }

    }

    /**
     * Created by init through checkHandlerCreated. destroy, shouldOverrideUrlLoading,
     * onPageFinished and handlerRule all assume it is set.
     */
    private UIHandler uiHandler;
    private boolean mIsDestroying = false;
    private long mPageStartTimeStamp = 0;  //该tab最后一次开始显示的时间戳
    private float webContentHigh = 0;  //网页内容高度
    private float webScrollY = 0;   //网页滚动的距离
    private float mMaxWebScrollY = 0;   //一次会话过程中滑动的最大值
    private float mMaxHeight = 0;   //控件最大高度
    /**
     * Set to the URL of each finished page; nothing in this class reads it.
     */
    private String mURL = "about:blank";
    /**
     * Non-null only while a pre-KitKat archive is displayed. getUrl prefers it over the platform
     * URL.
     */
    private String mLoadedSavePageUrl = null;
    int fromType = -1;  //用于统计，页面地址栏输入的标记

    /**
     * Static, so every instance shares one background thread for ad-rule database lookups; startup
     * creates it lazily.
     */
    private static Handler mThreadHandler;
    /**
     * Hosts for which navigation is never redirected into the next page; entries match as
     * substrings of the URL.
     */
    private static final ArrayList<String> mJumpWhiteList = new ArrayList<String>(){
        {
            add("yun.baidu.com");
        }
    };

    /**
     * Returns true if any entry occurs anywhere in the URL. Once true, the loop keeps it true, so
     * order does not matter; an empty or null URL gives false.
     */
    private static boolean inJumpWhiteList(String url) {
        // 白名单中的url不做跳转处理
        boolean inWhiteList = false;
        if (!TextUtils.isEmpty(url)) {
            for (String item : mJumpWhiteList) {
                inWhiteList = url.contains(item)? true : inWhiteList;
            }
        }

        return inWhiteList;
    }

    //-----------------------------------------------------------------------------
    // Adblock
    //-----------------------------------------------------------------------------
    private PageBlockState mAdblockerState;

    //-----------------------------------------------------------------------------
    // YouTube Player
    //-----------------------------------------------------------------------------
    private YoutubeFloatingPlayer mYTPlayerChecker;

    /**
     * init runs before mAdblockerState and mYTPlayerChecker are assigned, so nothing reached from
     * init may use them.
     */
    public ElementWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

        mIsDestroying = false;
        mAdblockerState = new PageBlockState();
        mYTPlayerChecker = new YoutubeFloatingPlayer(context, this);
    }

    /**
     * URLs containing any of these strings skip the ad-rule lookup in onPageFinished; the test is
     * a plain substring match.
     */
    private static String[] sAdBlockWhiteDomains = {
            "xhamster.com"
    };

    /**
     * Posts to the UI thread. The tip is shown only if baseUrl still equals the controller's
     * current URL, so a resource found on a page the user has already left shows nothing.
     */
    void checkDownload(final String url, final String mimeType, final long contentLength,
                       final String contentDisposition, final String baseUrl) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainController controller = BrowserActivity.getInstance().getController();
                if (controller != null) {
                    KTab tab = controller.getTabController().getCurrentTab();
                    AddressBar addressBar = controller.getAddressBar();
                    if (tab != null && addressBar != null && baseUrl != null
                            && baseUrl.equals(controller.getCurrentUrl())) {
                        DownloadInfo info = new DownloadInfo(true, true, url, mimeType, contentLength, contentDisposition);
                        addressBar.setDownloadSettings(tab, info);
                        // The value 1 marks a generic video tip; the YouTube path passes 2.
                        addressBar.updateDownloadTip(tab, 1);
                        ReportEvents.report(ReportEvents.VIDEO_DOWNLOAD_SHOWN);
                    }
                }
            }
        });
    }

    /**
     * Only http or https URLs pass, and they must not contain "youtube" and must count as new for
     * the current page. URLs containing any known pattern are then dropped before the network size
     * check.
     */
    private void setDownloadableVideo(final String url, String mimeType) {
        if (url != null && !url.contains("youtube") && (url.startsWith("http://") || url.startsWith("https://"))
                && VideoDownloadUtils.isNewDownload(BrowserActivity.getInstance().getController().getContext(), url, getUrl())) {
            for (String pattern : VideoDownloadUtils.videoUrlPatterns) {
                if (url.indexOf(pattern) >= 0) {
                    return;
                }
            }
            // The page's cookie goes with the size and type probe so resources that need a session
            // answer the same way they would for the page.
            String cookie = BrowserEngine.getInstance().getCoreEnv().getCookieManager().getCookie(url);
            // Taken now rather than in the callback, so checkDownload compares against the page
            // that held the resource when it was found.
            final String baseUrl = getUrl();
            // 只有大于10000字节或长度未知的资源才显示下载
            FetchUrlMimeType.fetch(url, cookie, "", "", new FetchUrlMimeType.Callback() {
                @Override
                public void cb(String fetchedUrl, String realMime, String contentDisposition, long contentLength) {
                    // A length of 5000 bytes shows no tip, while 20000 or an unknown length such
                    // as -1 does.
                    if (contentLength > 10000 || contentLength < 0) {
                        checkDownload(url, realMime, contentLength, contentDisposition, baseUrl);
                    }
                }
            });
        }
    }

    /**
     * Wires the bridges, settings and handler that the rest of the class relies on; the
     * constructor calls it before any client is set.
     */
    @SuppressWarnings("deprecation")
    public void init() {
        // Removes a bridge name the platform may expose by default, so pages cannot reach it.
        removeJavascriptInterface("searchBoxJavaBridge_");
        addJavascriptInterface(new AdBlockJsInterface(this), "customAdblock");
        FacebookImageHelper.addImageCallback(this); // facebook 下载图片的接口
        // The video bridge and float-video reporter are installed from KitKat on only, matching
        // the version checks around the injected video script and onLoadResource.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            addJavascriptInterface(new Object(){
                @JavascriptInterface
                public void download(final String url) {
                    // JavaScript bridge methods are called off the UI thread, so the work is moved
                    // to it before touching the view or controller.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDownloadableVideo(url, "");
                        }
                    });
                }
            }, "DOWNLOADVIDEO");
            addJavascriptInterface(new PageExtensions.FloatVideoReporter(this), "cmFloatVideoReporter");
        }
        mJsEngine = new JsEngine(BrowserActivity.getInstance().getController(), this);
        mJsEngine.installJsInterface();

        if (SettingsModel.getInstance().isNightMode()) {
            this.setBackgroundColor(Color.parseColor("#000000"));
        }

        WebSettings ws = this.getSettings();
        final Context context = getContext();
        // Page cache and memory settings go through ApiCompatibilityUtils.
        ApiCompatibilityUtils.setPageCacheCapacity(ws, context);
        ApiCompatibilityUtils.setProperty(ws,
                "use_minimal_memory", "false");

        this.getSettings().setDisplayZoomControls(false);
        this.getSettings().setTextZoom(SettingsModel.getInstance().getPageFontSize());
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mSettings = new KAndroidWebViewSettings(ws);

        // Without the mobile user-agent option, every page is requested with the fixed desktop
        // user-agent string below.
        if (!SettingsModel.getInstance().isWebViewMobileUa()) {
            this.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A ACHEETAHI/1");
        }
        // Registering lets SettingsModel push later preference changes into this view; finalize
        // unregisters the same object.
        SettingsModel.getInstance().registerWebSettings(mSettings);

        // Must run in init, since handler users such as destroy do not create it themselves.
        checkHandlerCreated();
        addJavascriptInterface(new DownloadManagerCheck.ImageSaverInterface(), "imageSaverListener");

        addJavascriptInterface(new YoutubeFloatingPlayer.YoutubeJsBridge(), "ytCheckJs");

        addJavascriptInterface(new ImageBlocker.ImageCountJsBridge(), ImageBlocker.ImageCountJsBridge.jsInterfaceName);
    }

    /**
     * Registers the current settings wrapper with SettingsModel again.
     */
    public void resetSettings(){
        SettingsModel.getInstance().registerWebSettings(mSettings);
    }

    public void loadBlank() {
        this.loadUrl(ABOUT_BLANK);
    }

    /**
     * Idempotent: a second call keeps the existing handler and any messages queued on it.
     */
    private void checkHandlerCreated() {
        if (this.uiHandler == null) {
            uiHandler = new UIHandler(Looper.getMainLooper());
        }
    }

    /**
     * Called only from a runnable on the main looper, so the shared thread is created on that one
     * thread before mThreadHandler is used.
     */
    protected void startup() {
        if (mThreadHandler == null) {
            HandlerThread thread = new HandlerThread("thread_ElementWebView");
            thread.start();
            mThreadHandler = new Handler(thread.getLooper());
        }

        checkHandlerCreated();
    }

    /**
     * Navigation is handed to the next page only for a well-formed web URL that is not about:blank
     * and differs from the current page. Neither the current URL nor the target may be on the jump
     * whitelist.
     */
    private boolean isValidUrlForJump(String url) {
        return !TextUtils.isEmpty(url) && !TextUtils.equals(ABOUT_BLANK, url)
                && Patterns.WEB_URL.matcher(url).matches()
                                && !TextUtils.equals(getUrl(), url) && !inJumpWhiteList(getUrl()) && !inJumpWhiteList(url);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // Exceptions from the platform resize are logged and swallowed so a resize cannot crash
        // the activity.
        try {
            super.onSizeChanged(w, h, ow, oh);
        } catch (Exception e) {
            DebugLog.log(TAG, e.toString());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

    /**
     * Scroll events during destroy are dropped, so neither the metrics nor the listener see a
     * dying view.
     */
    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mIsDestroying) {
            return;
        }

        // Content height is in CSS pixels, so it is scaled into view pixels to match getScrollY
        // and getHeight for the scroll percentage in onPause.
        webContentHigh = this.getContentHeight() * this.getScale();
        // Only the maximum is kept, so scrolling back up does not lower the reported depth.
        mMaxWebScrollY = Math.max(mMaxWebScrollY, this.getScrollY());
        webScrollY = this.getScrollY();
        mMaxHeight = Math.max(mMaxHeight, this.getHeight());

        super.onScrollChanged(l, t, oldl, oldt);

		if(mOnScrollChangedListener != null){
			mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

    /**
     * Index 0 holds Y and index 1 holds X. getTouchLocation returns this live array, so callers
     * see later touches and resets.
     */
    private int[] touchLocation = {0, 0};

    public int[] getTouchLocation() {
        return touchLocation;
    }

    public void resetTouchLocation() {
        touchLocation[0] = 0;
        touchLocation[1] = 0;
    }

    /**
     * The save-password prompt is dismissed and the position recorded on every event, even when
     * the view is destroying or a listener consumes it.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        KTab.dismissSavePasswordOnUi();
        touchLocation[0] = (int)event.getY();
        touchLocation[1] = (int)event.getX();
        // While destroying, every touch is swallowed so the platform view does no more work.
        if (mIsDestroying || (mOnTouchEventListener != null && mOnTouchEventListener.onTouchEvent(this, event))) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        try {
            Log.d(TAG, "destroy");
            // Set first so scroll and touch handlers stop at once, even if a later step throws.
            mIsDestroying = true;
            ReflectionHelper.clearWebViewCallbacks(this);
            // Replaces the real clients with empty ones so callbacks arriving during teardown
            // cannot reach the controller.
            this.setWebChromeClient(new NullWebViewChromeClient());
            this.setWebViewClient(new KAndroidWebViewClient(new NullIKWebViewClient()));

            ViewParent vp = this.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(this);
            }
            // Drops queued jump and blank messages so the owner is not called for a destroyed
            // page.
            this.uiHandler.removeCallbacksAndMessages(null);
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void setOnScrollChangedListener(IKOnScrollChangedListener listener) {
		this.mOnScrollChangedListener = listener;
	}

    public void setOnTouchEventListener(IKOnTouchEventListener listener) {
        this.mOnTouchEventListener = listener;
    }

    /**
     * Reports true only when at least two history steps back exist, so one previous entry alone
     * does not enable back.
     */
    @Override
    public boolean canGoBack() {
        return super.canGoBackOrForward(-2);
    }

    /**
     * The YouTube checker is paused on back and stopped on forward.
     */
    public void goBack() {
        super.goBack();
        if (mYTPlayerChecker != null)
            mYTPlayerChecker.onPause();
    }

    public void goForward() {
        super.goForward();
        if (mYTPlayerChecker != null)
            mYTPlayerChecker.onStop();
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    private static final String TAG = "ElementWebView";

    private EventBus getEventBus() {
        return BrowserActivity.getInstance().getController().getEventBus();
    }

    public void setKWebViewClient(IKWebViewClient ikWebViewClient) {

        // Each callback below runs the wrapping client's logic before its own extra steps.
        this.setWebViewClient(new KAndroidWebViewClient(ikWebViewClient) {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // A null URL skips every step, including the timestamp used by onPause.
                if ((url != null) ) {
                    // Leaving the fake archive URL clears the override, so getUrl falls back to
                    // the platform URL.
                    if (!url.equals(FAKE_SAVED_PAGE_URL)) {
                        mLoadedSavePageUrl = null;
                    }
                    // Marks ad-block state as pending for the new URL. handlerRule later sends
                    // this state with WebPageInfo when no custom rule exists.
                    mAdblockerState.url = url;
                    mAdblockerState.pending = true;
                    final MainController controller = BrowserActivity.getInstance().getController();
                    if (controller != null) {
                        AddressBar addressBar = controller.getAddressBar();
                        if (addressBar != null) {
                            // A download tip from the previous page is hidden as soon as a new
                            // page starts.
                            if (addressBar.isDownloadLayoutVisible()) {
                                addressBar.setAddressBarDownloadLayoutVisibility(View.GONE);
                            }
                        }
                    }
                    if(getEventBus() != null) {
                        getEventBus().post(new WebViewRequest(webView, url));
                    }
                    VideoDownloadUtils.isNewDownload(null, "", "");
                    // Starts the stay time that onPause reports; onResume also resets it.
                    mPageStartTimeStamp = System.currentTimeMillis();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    // With no hit-test target, the load was not started from a tapped element, so
                    // the WebView loads it normally.
                    if (getHitTestResult() == null || getHitTestResult().getExtra() == null) {
                        return false;
                    }
                    if (isValidUrlForJump(url)) {
                        // Any pending jump is dropped first, so taps in quick succession forward
                        // only the last URL. Returning true keeps this view from loading it.
                        uiHandler.removeMessages(MSG_UI_JUMP_TO_NEXT);
                        uiHandler.obtainMessage(MSG_UI_JUMP_TO_NEXT, url).sendToTarget();
                    } else {
                        return false;
                    }
                }
                return true;
            }


            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Detection runs from KitKat on only, and YouTube resources are skipped since
                // YouTube has its own path.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    if(url.contains("youtube")){
                        return;
                    }

                    String fixUrl = VideoDownloadUtils.fixBravotubeUrl(url);
                    String extension = UrlUtils.getFileExtension(fixUrl);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    if (mimeType == null && !Uri.parse(url).isOpaque()) {
                        mimeType = Uri.parse(url).getQueryParameter("mime");
                    }

                    // If the extension, the query parameter and the helper all fail, the resource
                    // is ignored.
                    if (mimeType == null) {
                        mimeType = VideoDownloadUtils.getSpankbangMime(url);
                        if (mimeType == null) {
                            return;
                        }
                    }

                    // True means the real type is being fetched asynchronously and will call
                    // setDownloadableVideo itself.
                    if (detectVideoRealMime(view, url, mimeType)) {
                        return;
                    }

                    if (VideoDownloadUtils.isVideoMime(url, mimeType)) {
                        setDownloadableVideo(url, mimeType);
                    }
                }
            }

            // Only ".swf" URLs whose type is not already a video type go the asynchronous route.
            // The script finds the <video> whose currentSrc is this URL and returns the type of
            // its matching <source>, or "".
            @SuppressLint("NewApi")
            private boolean detectVideoRealMime(final WebView view, final String url, final String mimeType) {

                if (VideoDownloadUtils.isVideoMime(url, mimeType)) {
                    return false;
                }

                if (url.endsWith(".swf")) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // JSONObject.quote turns the URL into a JavaScript string literal, so
                            // quotes or backslashes in it cannot break the script.
                            String js = "(function(videoUrl){"
                                    + "var videos=document.getElementsByTagName('video');"
                                    + "var videoType='';"
                                    + "for(var i=0;i<videos.length;i++){"
                                    + "if(videos[i].currentSrc==videoUrl){"
                                    + "var sourceList=videos[i].getElementsByTagName('source');"
                                    + "for(var j=0;j<sourceList.length;j++){"
                                    + "if(sourceList[j].src==videoUrl){"
                                    + "videoType=sourceList[j].type;break;"
                                    + "}}\nbreak;"
                                    + "}}\nreturn videoType;"
                                    + "})(" + JSONObject.quote(url) + ");";

                            view.evaluateJavascript(js, new ValueCallback<String>() {
                                public void onReceiveValue(String ret) {
                                    // evaluateJavascript hands back JSON, so "\"video/mp4\""
                                    // becomes "video/mp4". An empty result "\"\"" becomes "" and
                                    // shows nothing.
                                    String realMime = ret.replace("\"", "");
                                    if (!realMime.isEmpty()) {
                                        setDownloadableVideo(url, realMime);
                                    }
                                }
                            });
                        }
                    });
                    return true;
                }

                return false;
            }

            // ##########################################################
            // YouTube Video Downloader
            // ##########################################################

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Page extensions may answer the request themselves. The YouTube checker sees
                // every URL either way, and the wrapped client is consulted only when no extension
                // answered.
                WebResourceResponse response = PageExtensions.interceptRequest(view, url);
                if (mYTPlayerChecker != null)
                    mYTPlayerChecker.handleUrl(url);

                if (response == null) {
                    response = super.shouldInterceptRequest(view, url);
                }

                return response;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mURL = url;
                // When about:blank finishes, the view moves forward again and the owner is told
                // via the blank message, with any earlier pending one dropped.
                if (TextUtils.equals(mURL, ABOUT_BLANK)) {
                    ElementWebView.this.goForward();
                    uiHandler.removeMessages(MSG_UI_BLANK_CALLED);
                    uiHandler.obtainMessage(MSG_UI_BLANK_CALLED).sendToTarget();
                }
                super.onPageFinished(view, url);
                // Refreshes the same scroll metrics as onScrollChanged, so a page that is never
                // scrolled still reports its height.
                webContentHigh = ElementWebView.this.getContentHeight() * ElementWebView.this.getScale();
                mMaxWebScrollY = Math.max(mMaxWebScrollY, ElementWebView.this.getScrollY());
                webScrollY = ElementWebView.this.getScrollY();
                mMaxHeight = Math.max(mMaxHeight, ElementWebView.this.getHeight());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    if (url != null && !url.contains("youtube")) {
                        // The injected script re-attaches a click handler to every <video> on each
                        // DOM change. Removing before adding keeps one handler per element, and a
                        // click sends currentSrc through the DOWNLOADVIDEO bridge to
                        // setDownloadableVideo.
                        String script = "javascript:"
                                + "function onVideoTagClicked(event){"
                                + "\tDOWNLOADVIDEO.download(event.target.currentSrc);"
                                + "}"

                                + "function onDOMSubtreeModifiedListener() {"
                                + "\tvar videos = document.getElementsByTagName('video');"
                                + "\tif(videos){"
                                + "\t\tfor(var i=0;i<videos.length;i++){"
                                + "\t\t\tvar video = videos[i];"
                                + "\t\t\tvideo.removeEventListener ('click', onVideoTagClicked, false);"
                                + "\t\t\tvideo.addEventListener('click', onVideoTagClicked, false);"
                                + "\t\t}"
                                + "\t}"
                                + "\t}"
                                + "document.addEventListener('DOMSubtreeModified', onDOMSubtreeModifiedListener, false);"
                                + "onDOMSubtreeModifiedListener();";

                        loadUrl(script);
                    }
                }

                FacebookImageHelper.hideDynamicImageClasses(view, url);
                PageExtensions.onPageFinished(view, url);
                mJsEngine.onPageFinished(view, url);

                // These steps run only when the finished URL is the page's own URL, not for other
                // finished loads.
                if (url.equals(ElementWebView.this.getUrl())) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // Whitelisted domains get neither a rule lookup nor the WebPageInfo
                            // post.
                            if(isAdBlockWhiteDomain(url)){
                                // 白名单域名不做广告过滤
                                return;
                            }
                            if (BrowserActivity.getInstance().getController().isAdBlockEnabled()) {
                                // Makes sure the shared background thread exists before posting
                                // the database lookup to it.
                                startup();
                                mThreadHandler.post(new Runnable() {
                                    public void run() {
                                        String host = null;
                                        try {
                                            host = com.google.common.net.InternetDomainName.from(new URI(url).getHost()).topPrivateDomain().toString();
                                        } catch (Exception e) { }
                                        if (host != null) {
                                            final String customRule = AdBlockDatabase.getInstance().getRule(host);
                                            handlerRule(view, url, customRule);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    if (BrowserActivity.getInstance().getController() != null) {
                        detectDownloadableForYouTube(ElementWebView.this.getUrl());
                    }

                    if (SettingsModel.getInstance().isNakedModeSwitch()) {
                        ImageBlocker.queryImagesCount(ElementWebView.this, url);
                    }
                }
            }

            // Moves back to the UI thread to touch the view. A non-empty rule is wrapped as
            // "[rule]" for hideAd and followed by the shared hide script; a null or empty rule
            // posts the page's block state instead.
            private void handlerRule(final WebView view, final String url,
                                     final String customRule) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (customRule != null && customRule.length() > 0) {
                            loadUrl("javascript:hideAd('[" + customRule + "]');"
                                    + AdBlockScripts.getInstance().hideScript);
                        } else {
                            if (getEventBus() != null) {
                                getEventBus().post(new WebPageInfo(view, url,
                                        mAdblockerState, 0));
                            }
                        }
                    }
                });
            }

            /**
             * 在youtube 页面下， 根据url 判断 打开的是否是视频页面。
             *  若是视频页面 则在地址栏显示下载按钮
             *
             * @param url
             */
            private void detectDownloadableForYouTube(String url) {
                // Only YouTube URLs are checked, after a 200 ms delay.
                if(!TextUtils.isEmpty(url) && url.contains("youtube.com")){
                    if(uiHandler!=null){
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the URL again after the delay, since the page may have
                                // moved or left YouTube meanwhile.
                                String url = getUrl();
                                if(!TextUtils.isEmpty(url) && url.contains("youtube.com")){
                                    MainController controller = BrowserActivity.getInstance().getController();
                                    AddressBar addressBar = null;
                                    KTab tab = null;
                                    if(controller!=null){
                                        addressBar = controller.getAddressBar();
                                        if(addressBar!=null){
                                            tab = controller.getTabController().getCurrentTab();
                                        }
                                        // tab is set only when the address bar exists, so a
                                        // non-null tab also means addressBar is usable here.
                                        if(tab!=null){
                                            // A watch page gets a downloadable tip of kind 2. Any
                                            // other YouTube page gets a non-downloadable info,
                                            // clearing a tip left from an earlier watch page.
                                            if(url.contains("watch?v=")){
                                                // playing youtube video
                                                DownloadInfo info = new DownloadInfo(true /*downloadable*/, false, url, "video", 0, "");
                                                addressBar.setDownloadSettings(tab,info);
                                                addressBar.updateDownloadTip(tab, 2); // 2 for youtube
                                                ReportEvents.report(ReportEvents.YOUTUBE_DOWNLOAD_SHOWN); // report
                                            }else{
                                                // do not show the download icon
                                                DownloadInfo info = new DownloadInfo(false /*downloadable*/, false, "", "", 0, "");
                                                addressBar.setDownloadSettings(tab,info);
                                                addressBar.updateDownloadTip(tab, 2); // 2 for youtube
                                            }
                                        }
                                    }
                                }
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /**
     * Any exception is printed and ends the method early, which skips super.onPause and the report
     * if it happens first.
     */
    @Override
    public void onPause() {
        try {
            if (mYTPlayerChecker != null) {
                mYTPlayerChecker.onFocusLost();
            }

            // Needs setTabCallBack to have been called and must run on the UI thread.
            saveStateToTab();

            super.onPause();
            long stayTime = System.currentTimeMillis() - mPageStartTimeStamp;
            // Stays under 500 ms are not reported.
            if (stayTime >= 500) {  //只有停留时间不少于500毫秒的才报

                HashMap<String, String> infoc = new HashMap<String, String>();
                infoc.put("action", "2");
                infoc.put("source", (fromType + ""));
                // Stay time is reported in whole seconds, rounded half up: 2499 ms gives 2 and
                // 2500 ms gives 3.
                infoc.put("browsing_time", "" + new BigDecimal(stayTime / 1000.0).setScale(0, BigDecimal.ROUND_HALF_UP));
                infoc.put("others_site", "4");
                // The percentage treats the deepest scroll plus the tallest view as seen. A max
                // scroll of 1200, height 800 and content 4000 give 50; results above 100 are
                // capped, and zero content height gives 0.
                infoc.put("scrollpixel", "" + new BigDecimal(mMaxWebScrollY).setScale(0, BigDecimal.ROUND_HALF_UP));  //网页滑动距离
                //通过网页总高度 ＊ 缩放比例 = 得到网页的完整的高度  来计算页面停留状态下的位置百分比
                //最大距离 ＋ 展示高度
                double scrollRate = webContentHigh != 0 ? Math.min((mMaxWebScrollY + mMaxHeight) * 100.0 / webContentHigh, 100) : 0;
                //滑动比例(0-100)
                infoc.put("scrollpercentage", "" + new BigDecimal(scrollRate).setScale(0, BigDecimal.ROUND_HALF_UP));
                infoc.put("homepage_ad_enabled", AdSdkUtils.getHomepageAdEnabled());
                ReportHelper.reportEventWithOption("cmbrowser_active", infoc, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the stay-time clock. resumeTimers restarts the timers that WebView shares across all
     * instances, not just this view's.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPageStartTimeStamp = System.currentTimeMillis();
        resumeTimers();
    }

    public void setTabCallBack(final QuickWebViewCallBack callBack) {
        this.mQuickWebViewCallBack = callBack;
    }

    private void saveStateToTab() {

        // Bundle saving is a UI-thread operation, so calls from any other thread fail this
        // assertion.
        Assure.assureTrue(ThreadUtils.runningOnUiThread());

        final Bundle outState = new Bundle();
        saveState(outState);
        // The owner stores the state by this page's index.
        mQuickWebViewCallBack.saveState(mIndex, outState);
    }

    /**
     * Reached from the jump message on the main looper; needs the tab callback to be set.
     */
    public void jumpToNextPage(String url) {
        mQuickWebViewCallBack.jumpToNextWebView(url, mIndex);
    }

    public void onBlankCalled() {
        mQuickWebViewCallBack.onBlankCalled(this);
    }

    /**
     * The finalizer thread only unregisters settings. Stopping the YouTube checker and calling
     * destroy are posted to the UI thread.
     */
    @Override
    protected void finalize() throws Throwable {
        SettingsModel.getInstance().unregisterWebSettings(mSettings);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mYTPlayerChecker != null) {
                    mYTPlayerChecker.destroy();
                }
                destroy();
            }
        });
        super.finalize();
    }

    /**
     * 用于统计，页面地址栏输入的标记
     * @param from 0 会被记为 3
     */
    public void setUrlFrom(int from){
        if(from == 0){
            fromType = 3;
        }else{
            fromType = from;
        }
    }

    /**
     * Reports false until init has created the settings wrapper; the setter below also does
     * nothing before then.
     */
    @Override
    public boolean isPrivateBrowsingEnabled() {
        return mSettings != null ? mSettings.isPrivateBrowsingEnabled() : false;
    }

    public void setPrivateBrowsingEnabled(boolean enable) {
        if (mSettings != null) {
            mSettings.setPrivateBrowsingEnabled(enable);
        }
    }

    public KAndroidWebViewSettings getElementSettings() {
        return mSettings;
    }

    /**
     * Substring test against sAdBlockWhiteDomains that stops at the first match; a null URL gives
     * false.
     */
    private boolean isAdBlockWhiteDomain(String url) {
        boolean isAdBlockWhiteDomain = false;
        if(url != null){
            for(String domain : sAdBlockWhiteDomains){
                if(url.contains(domain)){
                    isAdBlockWhiteDomain = true;
                    break;
                }
            }
        }
        return isAdBlockWhiteDomain;
    }

    /**
     * Returns the live state object that onPageStarted updates, not a copy.
     */
    public PageBlockState getAdblockerState() {
        return mAdblockerState;
    }

    // ##########################################################
    // Functions for saving mht pages
    // ##########################################################

    @Override
    public String getUrl() {
        // While a pre-KitKat archive is shown this returns the fake base URL, so URL comparisons
        // in this class match the loaded archive.
        return mLoadedSavePageUrl != null ? mLoadedSavePageUrl : super.getUrl();
    }

    // ##########################################################
    // Util functions
    // ##########################################################

    public boolean isDestroying() {
        return mIsDestroying;
    }

}
