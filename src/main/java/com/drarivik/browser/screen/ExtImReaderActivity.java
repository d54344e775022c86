package com.drarivik.browser.screen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.cmadsdk.utils.ActivityUtils;
import com.drarivik.android.app.CustomActivity;
import com.drarivik.app_lock.lockpattern.ExtSetAppLockActivity;
import com.drarivik.app_lock.lockpattern.LockPatternSettings;
import com.drarivik.logging.DebugLog;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.VideoControllerPanel;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.FbvdReport;
import com.drarivik.browser.ui.ImReaderToolbar;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.utils.VideoDownloadUtils;
import com.drarivik.browser.view.ObservableWebView;
import com.drarivik.browser.view.TypefacedTextView;
import com.drarivik.browser.view.webclient.SslErrorWebViewClient;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadManagerCheck;
import com.drarivik.download_refactor.Request;
import com.drarivik.download_refactor.handler.FetchUrlMimeType;
import com.drarivik.toolkit.ExtImReaderSettingActivity;
import com.drarivik.toolkit.download.DownloadActivity;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ThreadUtils;
import org.json.JSONObject;

/**
 * 功能说明：Ext Facebook下载器
 */
public class ExtImReaderActivity extends CustomActivity implements
        ImReaderToolbar.ToolbarListener {
    /**
     * Found in initViews; the toolbar's back and forward state and the play-time check both read
     * its history and current URL.
     */
    private ObservableWebView webView;
    private ImReaderToolbar toolbar;
    /**
     * Inflated from a ViewStub on the first show and then reused; the download panel and the
     * completed panel share this one view and its children.
     */
    private View downloadPanel;
    private View promptPanel;

    /**
     * Threshold in milliseconds for reportVideoPlayTime: a fullscreen session of at most 1000 ms
     * from enter to exit sets the page URL as the controller title.
     */
    private static int maxVideoPlayTime = 1000;
    /**
     * Created by enterCustomView and cleared in the finally block of exitCustomView.
     */
    private VideoContainer videoContainer;

    /**
     * Set by the first back press and not cleared anywhere in this class, so each later press
     * takes the exit path.
     */
    private boolean exitPending;
    private boolean inCustomView;

    /**
     * Bound to the main looper, so messages posted from the MIME-fetch callback or the broadcast
     * receiver run their panel changes on the UI thread.
     */
    private Handler uiHandler;

    private View scrollTopButton;
    private View badgeView;
    private TypefacedTextView badgeText;
    /**
     * Milliseconds the scroll-to-top button stays up after its fade-in before it is reset.
     */
    private final int hideDelayMs = 5000;
    /**
     * Stops a second fade-in while the button is up; resetScrollToTop clears it.
     */
    private boolean scrollTopShown = false;
    /**
     * True while the download or completed panel is visible; showScrollToTop does nothing while it
     * is set.
     */
    private boolean downloadPanelShown = false;

    /**
     * Callback handed over by the WebView for the fullscreen view; exitCustomView calls it and
     * then nulls it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    /**
     * Orientation requested before fullscreen forces sensor landscape; exitCustomView restores it
     * as its last step.
     */
    private int savedOrientation;
    /**
     * Wall-clock start of the fullscreen session; it stays zero until enterCustomView first runs.
     */
    private long videoStartTime;

    /**
     * Handler message codes. Each AUTO_CLOSE message is posted with a 5000 ms delay when its panel
     * shows. A close button removes that pending message and posts the MANUAL_CLOSE code instead,
     * and the handler passes msg.what on so the report can tell the two apart. The prompt panel
     * has no manual code: its OK button posts PROMPT_PANEL_AUTO_CLOSE at once.
     */
    private static final int MSG_ID_DOWNLOAD_PANEL_SHOW = 3001;
    private static final int MSG_ID_COMPLETED_PANEL_SHOW = 3002;
    private static final int MSG_ID_DOWNLOAD_PANEL_AUTO_CLOSE = 3003;
    private static final int MSG_ID_COMPLETED_PLANE_AUTO_CLOSE = 3004;
    private static final int MSG_ID_PROMPT_PANEL_SHOW = 3005;
    private static final int MSG_ID_PROMPT_PANEL_AUTO_CLOSE = 3006;
    private static final int MSG_ID_DOWNLOAD_PANEL_MANUAL_CLOSE = 3007;
    private static final int MSG_ID_COMPLETED_PANEL_MANUAL_CLOSE = 3008;

    /**
     * Gets one entry for each completion broadcast of type 8 and is cleared in onDestroy.
     */
    private ArrayList<DownloadInfo> downSuccess = new ArrayList<DownloadInfo>();
    private boolean launchReported = false;

    /**
     * The handler is built in the constructor, so it exists before onCreate registers the receiver
     * that posts to it.
     */
    public ExtImReaderActivity() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each show message carries its payload in msg.obj. After a panel is shown, the
                // scroll-to-top button is reset at once, without a fade.
                switch (msg.what) {
                    case MSG_ID_DOWNLOAD_PANEL_SHOW: {
                        // Two different DownloadInfo classes are in use. This code takes the
                        // view-layer one built in setDownloadableVideo, and the completed panel
                        // takes the download_refactor one. A sender that puts the wrong type under
                        // a message id causes a ClassCastException here.
                        com.drarivik.browser.view.impl.DownloadInfo di = (com.drarivik.browser.view.impl.DownloadInfo) msg.obj;
                        showDownloadPanel(di);
                        resetScrollToTop();
                    }
                    break;
                    case MSG_ID_COMPLETED_PANEL_SHOW: {
                        DownloadInfo di = (DownloadInfo) msg.obj;
                        showCompletedPanel(di);
                        resetScrollToTop();
                    }
                    break;
                    case MSG_ID_DOWNLOAD_PANEL_AUTO_CLOSE:
                    // Auto and manual closes share one handler; the message code is used only to
                    // pick the report value.
                    case MSG_ID_DOWNLOAD_PANEL_MANUAL_CLOSE:
                        onDownloadPanelClosed(msg.what);
                        break;
                    case MSG_ID_COMPLETED_PLANE_AUTO_CLOSE:
                    case MSG_ID_COMPLETED_PANEL_MANUAL_CLOSE:
                        onCompletedPanelClosed(msg.what);
                        break;
                    case MSG_ID_PROMPT_PANEL_SHOW: {
                        showPromptPanel();
                        break;
                    }
                    case MSG_ID_PROMPT_PANEL_AUTO_CLOSE: {
                        hidePromptPanel();
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before the receiver is registered, because onReceive calls
        // refreshBadge, which writes to badgeView.
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbenex.cc.action_broadcast");
        // From API 33 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, intentFilter);
        }

        // The flag is set before the report, so the launch report goes out once for each instance
        // of the activity.
        if (!launchReported) {
            launchReported = true;
            FbvdReport.reportWithClickType((byte) 1, (byte) 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaves fullscreen on pause unless isControllerVisible returns true; that method passes
        // on the controller panel's handleBack result.
        if (null != customView) {
            if (!videoContainer.isControllerVisible()) {
                exitCustomView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is incremented before checkAppLock reads it, so the modulo check counts this
        // visit.
        CommonPrefs prefs = CommonPrefs.getInstance(this);
        prefs.incrementFbDownloaderShowCount();
        checkAppLock();
        // Recomputes the badge from DownloadController each time the activity comes back to the
        // front.
        refreshBadge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering is ignored, including the IllegalArgumentException
        // thrown for a receiver that is not registered.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
        }

        if (null != downSuccess) {
            downSuccess.clear();
        }

        // Sends the type-10 broadcast on the shared action; the same broadcast follows each
        // download started from the panel.
        sendClearBroadcast();

        if (null != toolbar) {
            // Undoes the setTbDownloadManager(true) call made when a downloadable video is found.
            toolbar.setTbDownloadManager(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Exit takes two steps. The first press only shows a long toast and sets exitPending.
        // Later presses leave fullscreen (subject to the controller check), call setAppQuit(true,
        // true), and then finish through the default back handling.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, R.string.dh, Toast.LENGTH_LONG).show();
        } else {
            if (null != customView) {
                if (!videoContainer.isControllerVisible()) {
                    exitCustomView();
                }
            }

            BrowserPrefs.getInstance(KApplication.getInstance()).setAppQuit(true, true);
            super.onBackPressed();
        }
    }

    private void initViews() {
        try {
            // If inflation fails, the error is logged and the activity is asked to finish.
            setContentView(R.layout.bo);
        } catch (Exception ex) {
            DebugLog.log("ExtImReaderActivity", "inflate exception and kill app " + ex.toString());
            finish();
        }

        webView = (ObservableWebView) findViewById(R.id.a2m);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                enterCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // exitCustomView is posted to the UI thread with zero delay rather than called
                // directly, so it runs after this WebView callback has returned.
                ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitCustomView();
                    }
                }, 0);
            }

        });
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {

                // Every navigation hides the scroll-to-top button. A host containing "facebook",
                // such as m.facebook.com, stays in this WebView through the default behaviour. Any
                // other URL, including one with no host such as mailto:, goes to BrowserActivity
                // with extra_from_imr_ext set, and returning true stops this WebView from loading
                // it.
                hideScrollToTop();
                String host = Uri.parse(url).getHost();
                if (host != null && host.contains("facebook")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    /* open external url in browser */
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setClass(ExtImReaderActivity.this, BrowserActivity.class);
                    intent.putExtra("extra_from_imr_ext", true);
                    startActivity(intent);
                    FbvdReport.reportScenario8((byte) 1);
                    return true;
                }
            }

            @Override
            public void onLoadResource(final WebView webView,
                                       final String url) {
                super.onLoadResource(webView, url);

                // Detection runs only from KitKat (API 19), the level that the evaluateJavascript
                // call in tryLoadSwfVideo needs; on older devices only the navigation buttons are
                // updated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // A URL containing "youtube" anywhere returns here and also skips
                    // updateNavigation.
                    if (url.contains("youtube")) {
                        return;
                    }

                    // The MIME type is looked up in up to three steps: the file extension of the
                    // URL after a VideoDownloadUtils rewrite, then the "mime" query parameter,
                    // then another VideoDownloadUtils helper. If all three give null, the resource
                    // is ignored.
                    String type = android.webkit.MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(
                                    UrlUtils
                                            .getFileExtension(VideoDownloadUtils.fixBravotubeUrl(url)));

                    if (null == type
                            && !Uri.parse(url).isOpaque()) {
                        type = Uri.parse(url).getQueryParameter(
                                "mime");
                    }

                    if (null == type) {
                        type = VideoDownloadUtils.getSpankbangMime(url);
                        if (null == type) {
                            return;
                        }
                    }

                    // A .swf URL that reaches the script probe never gets the direct video check
                    // below.
                    if (tryLoadSwfVideo(webView, url, type)) {
                        return;
                    }

                    // Any resource that passes isVideoMime becomes a download offer.
                    if (VideoDownloadUtils.isVideoMime(url, type)) {
                        setDownloadableVideo(url, type);
                    }
                }

                // Resource loads come with page navigation, so the toolbar's back and forward
                // buttons are refreshed on each one.
                updateNavigation();
            }

            @SuppressLint("NewApi")
            private boolean tryLoadSwfVideo(final WebView webView, final String url, final String type) {
                boolean isLoadingVideo = false;
                if (!VideoDownloadUtils.isVideoMime(url, type) && url.endsWith(".swf")) {
                    // WebView methods must be called on the UI thread; ThreadUtils.runOnUiThread
                    // runs the block on that thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The url is passed as a quoted JS string literal so it cannot break out of the script
                            webView.evaluateJavascript(
                                    "(function(videoUrl){" +
                                            "var videos=document.getElementsByTagName('video');var videoType='';for(var i=0;i<videos.length;i++){" +
                                            "if(videos[i].currentSrc==videoUrl){" +
                                            "var sourceList=videos[i].getElementsByTagName('source');for(var j=0;j<sourceList.length;j++){" +
                                            "if(sourceList[j].src==videoUrl){videoType=sourceList[j].type;break;}" +
                                            "}\nbreak;}}\nreturn videoType;})(" + JSONObject.quote(url) + ");",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            parseVideoType(value);
                                        }

                                        public void parseVideoType(String value) {
                                            // evaluateJavascript returns its result JSON-encoded,
                                            // so a string comes wrapped in quotes. Removing every
                                            // double quote turns "video/mp4" into video/mp4, and
                                            // an empty result becomes an empty string, which is
                                            // ignored.
                                            value = value.replace("\"", "");
                                            if (!value.isEmpty())
                                                setDownloadableVideo(url, value);
                                        }
                                    });
                        }
                    });

                    // Set before the script answers; the caller only uses this value to skip its
                    // own MIME check.
                    isLoadingVideo = true;
                }

                return isLoadingVideo;
            }
        });
        webView.setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(WebView webView, int l, int t, int oldl, int oldt) {
                // t and oldt are vertical scroll offsets. oldt > t, for example 750 after 800,
                // means the page moved back toward the top, and that shows the button for
                // hideDelayMs.
                if (oldt > t) {
                    showScrollToTop(hideDelayMs);
                }
            }
        });
        // Both clients are installed before the first load, so the first page and its resources
        // pass through them.
        webView.loadUrl("https://www.facebook.com/");

        toolbar = (ImReaderToolbar) findViewById(R.id.a01);
        toolbar.initViews();
        toolbar.setListener(this);
        // Sets the back and forward buttons from the fresh WebView history, which starts with both
        // disabled.
        updateNavigation();

        scrollTopButton = findViewById(R.id.ep);
        // INVISIBLE keeps the button's layout space; the fade animations change only how it is
        // drawn.
        scrollTopButton.setVisibility(View.INVISIBLE);
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls straight to the top, then fades the button out.
                if (webView != null) {
                    FbvdReport.reportScenario6((byte) 2);
                    webView.scrollTo(0, 0);
                    hideScrollToTop();
                }
            }
        });
        badgeView = findViewById(R.id.n1);
        badgeText = (TypefacedTextView) findViewById(R.id.ze);
        badgeView.setVisibility(View.GONE);

        TypefacedTextView text;
        text = (TypefacedTextView) findViewById(R.id.zd);
        text.setBold(true);
        badgeText.setBold(true);
    }

    /**
     * Scans DownloadController's list. The first item in state 16 ends the scan and shows the
     * numberless badge style through updateBadge(-1). Otherwise the badge shows the count of items
     * in state 2: states 2, 2 and any other value give 2. No such items, or an empty list, hide
     * the badge. State-2 items counted before a state-16 item are not used.
     */
    private void refreshBadge() {
        DownloadController dc = DownloadController.getInstance();
        List<DownloadInfo> ds = dc.getDownloadInfos();

        boolean hasFailedDownload = false;
        int finishedCount = 0;

        if (!ds.isEmpty() && ds.size() > 0) {
            for (DownloadInfo i : ds) {
                if (i.state == 16) {
                    hasFailedDownload = true;
                    break;
                } else if (i.state == 2) {
                    ++finishedCount;
                }
            }

            if (hasFailedDownload) {
                updateBadge(-1);
            } else if (finishedCount > 0) {
                updateBadge(finishedCount);
            } else {
                hideBadge();
            }
        } else {
            hideBadge();
        }
    }

    /**
     * Does nothing while the button is already up or a download panel is shown. When the 150 ms
     * fade-in ends, the button is made VISIBLE and a check is scheduled delayMs later. If the flag
     * is still set at that time, the timeout is reported and the button is reset. If a hide or a
     * click has cleared the flag by then, the runnable does nothing.
     */
    private void showScrollToTop(final long delayMs) {
        if ((scrollTopShown == false) && (downloadPanelShown == false)) {
            scrollTopShown = true;
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                    scrollTopButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollTopShown) {
                                FbvdReport.reportScenario6((byte) 4);
                                resetScrollToTop();
                            }
                        }
                    }, delayMs);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scrollTopButton.startAnimation(animation);
            FbvdReport.reportScenario6((byte) 1);
        }
    }

    /**
     * Fades out only when the button is shown. The flag and the INVISIBLE state are set when the
     * 150 ms fade ends, so scrollTopShown stays true during the fade.
     */
    private void hideScrollToTop() {
        if (scrollTopShown == true) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetScrollToTop();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scrollTopButton.startAnimation(animation);
        }
    }

    /**
     * Hides at once with no animation; used when a panel opens and when the display timeout runs
     * out.
     */
    private void resetScrollToTop() {
        scrollTopButton.setVisibility(View.INVISIBLE);
        scrollTopShown = false;
    }

    /**
     * A positive count shows the number on one background, and a negative one shows an empty badge
     * on another. Zero changes nothing, so refreshBadge calls hideBadge instead.
     */
    private void updateBadge(int count) {
        if (count > 0) {
            badgeView.setBackgroundResource(R.drawable.bv);
            badgeText.setText("" + count);
            badgeView.setVisibility(View.VISIBLE);
        } else if (count < 0) {
            badgeView.setBackgroundResource(R.drawable.kk);
            badgeText.setText("");
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideBadge() {
        badgeView.setVisibility(View.GONE);
    }

    /**
     * Accepts only http and https URLs without "youtube" that match none of
     * VideoDownloadUtils.videoUrlPatterns; any match returns quietly. It then fetches the type and
     * size with the cookie string for that URL. A callback size above 10000, or below zero,
     * qualifies: 2500000 passes, while 8000 and 0 are dropped.
     */
    private void setDownloadableVideo(String url, final String type) {
        BrowserLog.debug("ExtImReaderActivity", "setDownloadableVideo");
        if (null != url && !url.contains("youtube") && (url.startsWith("http://") || url.startsWith("https://"))) {
            for (String pattern : VideoDownloadUtils.videoUrlPatterns) {
                if (-1 != url.indexOf(pattern)) {

                    return;
                }
            }

            String cookies = BrowserEngine.getInstance().getCoreEnv().getCookieManager().getCookie(url);
            webView.getUrl();

            // Inside the callback, panel work goes through uiHandler and the toolbar change
            // through runOnUiThread, so both run on the main thread whichever thread calls cb.
            FetchUrlMimeType.fetch(url, cookies, "", "", new FetchUrlMimeType.Callback() {
                @Override
                public void cb(final String resultUrl, final String fileName, final String mineType, final long size) {
                    if (size > 10000 || size < 0) {
                        BrowserLog.debug("ExtImReaderActivity", "checkDownload : url = " + url);
                        final com.drarivik.browser.view.impl.DownloadInfo downloadInfo =
                                new com.drarivik.browser.view.impl.DownloadInfo(true, true, url, fileName, size, mineType);
                        // Announces the offer as a type-9 broadcast carrying the view-layer
                        // DownloadInfo.
                        sendDownloadBroadcast(downloadInfo);
                        // Pending show and auto-close messages are removed first, so quick
                        // detections show only the newest video and restart the 5000 ms auto-close
                        // timer.
                        uiHandler.removeMessages(MSG_ID_DOWNLOAD_PANEL_SHOW);
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ID_DOWNLOAD_PANEL_SHOW,
                                0, 0, downloadInfo));

                        uiHandler.removeMessages(MSG_ID_DOWNLOAD_PANEL_AUTO_CLOSE);
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_ID_DOWNLOAD_PANEL_AUTO_CLOSE,
                                0, 0, null), 5000);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != toolbar) {
                                    toolbar.setTbDownloadManager(true);
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * The download and completed panels share these views, so each show binds the icon, click
     * handlers, title and size again. The title comes from VideoDownloadUtils.guessFileName and
     * the size from formatSize. Showing the panel also hides the badge and holds back the
     * scroll-to-top button.
     */
    private void showDownloadPanel(com.drarivik.browser.view.impl.DownloadInfo info) {
        if (null == downloadPanel) {
            downloadPanel = ((ViewStub) findViewById(R.id.k7)).inflate();
        }

        findViewById(R.id.ji).setVisibility(View.INVISIBLE);
        ImageView downloadView = (ImageView) findViewById(R.id.hm);
        downloadView.setImageResource(R.drawable.re);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the download from the captured info, using the URL for the Request as
                // well. The panel stays open until it is closed by hand or the auto-close runs.
                new DownloadManagerCheck(ExtImReaderActivity.this,
                        new Request(Uri.parse(info.getUrl())),
                        info.getUrl(), info.getFileName(), info.getMimeType(), info.getContentLength(), null, null).startDownload(1);
                FbvdReport.reportScenario2((byte) 2);
                sendClearBroadcast();
            }
        });
        ImageView closeView = (ImageView) findViewById(R.id.hl);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.removeMessages(MSG_ID_DOWNLOAD_PANEL_AUTO_CLOSE);
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ID_DOWNLOAD_PANEL_MANUAL_CLOSE, 0, 0, null));
                // The prompt panel appears only on the first manual close ever, which the
                // preference tracks. The preference is marked before posting, so repeated taps do
                // not queue the prompt again.
                if (!CommonPrefs.getInstance(getApplicationContext()).isExtDownloadTipShown()) {
                    CommonPrefs.getInstance(getApplicationContext()).markExtDownloadTipShown();
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ID_PROMPT_PANEL_SHOW, 0, 0, null));
                }
            }
        });

        TextView titleView = (TextView) findViewById(R.id.ho);
        titleView.setText(VideoDownloadUtils.guessFileName(info.getUrl(), info.getFileName(), info.getMimeType()));
        TextView sizeView = (TextView) findViewById(R.id.hn);
        sizeView.setText(formatSize(info.getContentLength()));


        // An empty click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the WebView below.
        downloadPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
        downloadPanel.setVisibility(View.VISIBLE);
        FbvdReport.reportScenario6((byte) 3);

        hideBadge();

        downloadPanelShown = true;
        FbvdReport.reportScenario2((byte) 1);
    }

    /**
     * Reuses the shared panel for a finished item: the icon opens the file through
     * VirusDownloadHandler, and the title and size come from the broadcast's DownloadInfo. Unlike
     * the download panel, it leaves the badge alone; the receiver refreshes the badge after
     * posting.
     */
    private void showCompletedPanel(final DownloadInfo info) {
        if (null == downloadPanel) {
            downloadPanel = ((ViewStub) findViewById(R.id.k7)).inflate();
        }

        findViewById(R.id.ji).setVisibility(View.VISIBLE);
        ImageView downloadView = (ImageView) findViewById(R.id.hm);
        downloadView.setImageResource(R.drawable.rf);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirusDownloadHandler.openDownloadedFile(ExtImReaderActivity.this, info);
                FbvdReport.reportScenario4((byte) 2);
            }
        });
        ImageView closeView = (ImageView) findViewById(R.id.hl);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.removeMessages(MSG_ID_COMPLETED_PLANE_AUTO_CLOSE);
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ID_COMPLETED_PANEL_MANUAL_CLOSE, 0, 0, null));
            }
        });

        TextView titleView = (TextView) findViewById(R.id.ho);
        titleView.setText(info.getFileName());
        TextView sizeView = (TextView) findViewById(R.id.hn);
        sizeView.setText(formatSize(info.totalSize));

        downloadPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
        downloadPanel.setVisibility(View.VISIBLE);
        downloadPanelShown = true;
        FbvdReport.reportScenario4((byte) 1);
    }

    /**
     * Hides the shared panel and clears downloadPanelShown so the scroll-to-top button can appear
     * again. The report gets 4 for a manual close and 3 for an auto close.
     */
    private void onDownloadPanelClosed(final int msgType) {
        if (null != downloadPanel) {
            downloadPanel.setVisibility(View.GONE);
        }

        downloadPanelShown = false;
        FbvdReport.reportScenario2((msgType == MSG_ID_DOWNLOAD_PANEL_MANUAL_CLOSE) ? (byte) 4 : (byte) 3);
    }

    /**
     * Same as the download close, but reports under scenario 4.
     */
    private void onCompletedPanelClosed(final int msgType) {
        if (null != downloadPanel) {
            downloadPanel.setVisibility(View.GONE);
        }

        downloadPanelShown = false;
        FbvdReport.reportScenario4((msgType == MSG_ID_COMPLETED_PANEL_MANUAL_CLOSE) ? (byte) 4 : (byte) 3);
    }

    /**
     * Inflates the prompt stub on first use. OK posts the close message at once, and the panel
     * consumes taps like the download panel.
     */
    private void showPromptPanel() {
        if (null == promptPanel) {
            promptPanel = ((ViewStub) findViewById(R.id.k4)).inflate();
        }
        TextView okTextView = (TextView) findViewById(R.id.ew);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.removeMessages(MSG_ID_PROMPT_PANEL_AUTO_CLOSE);
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ID_PROMPT_PANEL_AUTO_CLOSE, 0, 0, null));
                FbvdReport.reportScenario7((byte) 2);
            }
        });
        promptPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
        promptPanel.setVisibility(View.VISIBLE);
        FbvdReport.reportScenario7((byte) 1);
    }

    private void hidePromptPanel() {
        if (null != promptPanel) {
            promptPanel.setVisibility(View.GONE);
        }
        FbvdReport.reportScenario7((byte) 3);
    }

    /**
     * A size of zero or less, which setDownloadableVideo allows for negative lengths, shows a
     * fixed string resource. A positive size is formatted by Formatter.formatFileSize, so 2500000
     * shows in megabytes.
     */
    private String formatSize(long size) {
        return (size <= 0) ? BrowserEngine.getAppContext().getResources().getString(R.string.h8)
                : android.text.format.Formatter.formatFileSize(getApplicationContext(), size);
    }

    /**
     * Does nothing until both views exist; runs after each resource load, each toolbar navigation
     * and each back key release.
     */
    private void updateNavigation() {
        if (null != webView && null != toolbar) {
            toolbar.setBackwardEnabled(webView.canGoBack());
            toolbar.setForwardEnabled(webView.canGoForward());
        }
    }

    private void openDownloads() {
        Intent intent = new Intent(this, DownloadActivity.class);
        // Passes the enum's ordinal, so the reading side must decode it with the same enum;
        // reordering DownloadSource changes what is sent.
        intent.putExtra("extra_from", DownloadActivity.DownloadSource.FBDOWNLOADER.ordinal());
        ActivityUtils.startActivity(this, intent);
        overridePendingTransition(R.anim.n, R.anim.m);
    }

    private void openSettings() {
        ActivityUtils.startActivity(this, new Intent(this, ExtImReaderSettingActivity.class));
        overridePendingTransition(R.anim.n, R.anim.m);
    }

    @Override
    public void onBackClicked() {
        if (null != webView) {
            // Reports first, then navigates and refreshes the buttons; later resource loads
            // refresh them again.
            FbvdReport.reportWithClickType((byte) 2, (byte) 11);
            webView.goBack();
            updateNavigation();
        }
    }

    @Override
    public void onForwardClicked() {
        if (null != webView) {
            FbvdReport.reportWithClickType((byte) 2, (byte) 12);
            webView.goForward();
            updateNavigation();
        }
    }

    /**
     * The toolbar's reload callback opens the downloads screen here rather than reloading the
     * page.
     */
    @Override
    public void onReloadClicked() {

        FbvdReport.reportWithClickType((byte) 2, (byte) 13);
        openDownloads();
    }

    @Override
    public void onMenuClicked() {
        // The toolbar's menu callback opens the settings screen.
        FbvdReport.reportWithClickType((byte) 2, (byte) 14);
        openSettings();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Handles only a back release that was tracked and not canceled. Tracking is
                // started on key down, by the default Activity.onKeyDown or by VideoContainer. A
                // handled release calls onBackPressed directly.
                if (event.isTracking() && !event.isCanceled()) {
                    updateNavigation();
                    onBackPressed();
                    handled = true;
                }
                break;
        }

        return handled;
    }

    /**
     * Acts only on type 8: the serialized DownloadInfo is added to downSuccess, and the completed
     * panel is shown with a fresh 5000 ms auto-close. Exceptions such as a ClassCastException from
     * a wrongly typed extra are logged. refreshBadge runs for every broadcast, whatever its type.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int actionType = intent.getIntExtra(
                        "download_broadcast_type", -1);
                intent.getLongExtra("download_id", -1);
                switch (actionType) {
                    case 8: {
                        BrowserLog.debug("ExtImReaderActivity", "KbrowserService broadcast : DOWNLOAD_BROADCAST_TYPE_DOWNLOAD_ITEM_COMPLETE");
                        DownloadInfo info = (DownloadInfo) intent
                                .getSerializableExtra("download_item_info");
                        downSuccess.add(info);

                        uiHandler.removeMessages(MSG_ID_COMPLETED_PANEL_SHOW);
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ID_COMPLETED_PANEL_SHOW,
                                0, 0, info));
                        uiHandler.removeMessages(MSG_ID_COMPLETED_PLANE_AUTO_CLOSE);
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_ID_COMPLETED_PLANE_AUTO_CLOSE,
                                0, 0, null), 5000);
                    }
                    break;
                }
            } catch (Exception e) {
                BrowserLog.debug("ExtImReaderActivity", "KbrowserService broadcast -- exception : " + e.toString());
            }

            refreshBadge();
        }
    };

    /**
     * Type 9 carries the view-layer DownloadInfo under download_item_info; putSerializable
     * requires that class to be Serializable.
     */
    private void sendDownloadBroadcast(com.drarivik.browser.view.impl.DownloadInfo di) {
        Intent i = new Intent();
        i.putExtra("download_broadcast_type", 9);
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", di);
        i.putExtras(bundle);
        i.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(i);
    }

    /**
     * Type 10 with an empty bundle goes out on the same action as the other broadcasts.
     */
    private void sendClearBroadcast() {
        Intent i = new Intent();
        i.putExtra("download_broadcast_type", 10);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        i.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(i);
    }

    /**
     * Runs on each resume and reports the branch taken: 1 when a password exists, 4 when the
     * ask-again preference is set, 2 when the dialog is shown, 3 otherwise. The dialog shows when
     * the count divides by 4, so counts 4 and 8 show it and 5 does not. In the dialog, button 0
     * opens ExtSetAppLockActivity and reports 2; any other close reports 3.
     */
    private void checkAppLock() {
        // If have set password item already
        if (LockPatternSettings.getInstance().hasPassword()) {
            FbvdReport.reportClickTypeOnly((byte) 1);
        } else {
            if (CommonPrefs.getInstance(this).isApplockAskAgainCheck()) {
                FbvdReport.reportClickTypeOnly((byte) 4);
            } else {
                if (CommonPrefs.getInstance(this).getFbDownloaderShowCount() % 4 == 0) {
                    FbvdReport.reportClickTypeOnly((byte) 2);

                    final SmartDialog sd = new SmartDialog(ExtImReaderActivity.this);
                    String btnText[] = new String[2];
                    btnText[0] = ExtImReaderActivity.this.getResources().getString(R.string.de);
                    btnText[1] = ExtImReaderActivity.this.getResources().getString(R.string.qj);
                    sd.setupRateDialog(this, getResources().getString(R.string.dg), getResources().getString(R.string.df), btnText);
                    sd.setDialogListener(new SmartDialog.KSmartDialogListener() {
                        @Override
                        public void onDialogClosed(int which, boolean[] check) {
                            byte clickType;
                            if (which == 0) {
                                clickType = 2;
                                Intent intent = new Intent(ExtImReaderActivity.this, ExtSetAppLockActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.n, 0);
                            } else {
                                clickType = 3;
                            }

                            FbvdReport.reportScenario5(clickType);
                        }
                    });
                    sd.show();

                    FbvdReport.reportScenario5((byte) 1);
                } else {
                    FbvdReport.reportClickTypeOnly((byte) 3);
                }
            }
        }
    }

    /**
     * Logs the elapsed time. When a start time exists and the session lasted at most
     * maxVideoPlayTime, it sets the current page URL as the controller title: 700 ms sets it, 1500
     * ms does not. Callers reach it only when the container is in fullscreen mode, where a
     * controller exists.
     */
    private void reportVideoPlayTime() {
        long endTime = System.currentTimeMillis();
        BrowserLog.info("ExtImReaderActivity", "checkVideoPlayTime:" + (endTime - videoStartTime));
        if (0 != videoStartTime && (endTime - videoStartTime) <= maxVideoPlayTime) {
            String url = webView.getUrl();
            videoContainer.setVideoUrl(url);
        }
    }

    /**
     * Changes to the window attributes take effect only through setAttributes. When turning
     * fullscreen off, it also resets the custom view's system UI flags, so it must run while
     * customView is still set.
     */
    public void setFullscreen(boolean enabled) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (enabled) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (null != customView) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(params);
    }

    /**
     * Refuses a second fullscreen view, or one for an inactive window, by calling the callback at
     * once. Otherwise it saves the orientation, lays a VideoContainer with the screen kept on over
     * the whole decor view, goes fullscreen and forces sensor landscape. A failure to set the
     * orientation is only logged.
     */
    private void enterCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (null != customView || !getWindow().isActive()) {
            callback.onCustomViewHidden();
            return;
        }
        inCustomView = true;
        savedOrientation = getRequestedOrientation();
        if (null != getWindow() && !ExtImReaderActivity.this.isFinishing()) {
            // The decor view is a FrameLayout, so the container added with MATCH_PARENT covers the
            // whole window, not only the content area.
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            videoContainer = new VideoContainer(this, true);
            videoContainer.setVideoView(view);
            decor.addView(videoContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoContainer.setKeepScreenOn(true);
        }

        customView = view;
        setFullscreen(true);
        customViewCallback = callback;

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception e) {
            DebugLog.log("ExtImReaderActivity", e.toString());
        }

        // The timer starts only after setup, so reportVideoPlayTime measures the time the view was
        // shown.
        videoStartTime = System.currentTimeMillis();
    }

    /**
     * Returns at once without a custom view, so the page hide callback, the back key, onPause and
     * onBackPressed can all call it. Play time is checked before the controller is reset. The
     * finally block clears all three references even if removeView or the callback throws, and the
     * orientation is restored last.
     */
    public void exitCustomView() {
        if (null == customView) return;

        inCustomView = false;

        if (videoContainer != null) {
            if (videoContainer.isFullscreen()) {
                reportVideoPlayTime();
            }

            videoContainer.hideController();
        }
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        try {
            decor.removeView(videoContainer);
            customViewCallback.onCustomViewHidden();
        } catch (Exception ex) {
            DebugLog.log("ExtImReaderActivity", "hideCustomView onCustomViewHidden exception");
        } finally {
            customViewCallback = null;
            videoContainer = null;
            customView = null;
        }
        setRequestedOrientation(savedOrientation);
    }

    /**
     * Full-window FrameLayout that holds the page's fullscreen view. When fullscreen is true, a
     * VideoControllerPanel sits on top, bound to that view. As an inner class it calls the
     * activity's exitCustomView directly.
     */
    private class VideoContainer extends FrameLayout {
        private boolean fullscreen;
        private VideoControllerPanel controllerPanel;

        public VideoContainer(Context context, boolean fullscreen) {
            super(context);
            this.fullscreen = fullscreen;
            setBackgroundColor(context.getResources().getColor(R.color.ax));
        }

        public boolean isFullscreen() {
            return fullscreen;
        }

        /**
         * Consumes every touch its children leave unhandled, so none fall through to the WebView
         * below.
         */
        @Override
        public boolean onTouchEvent(final MotionEvent ev) {
            return true;
        }

        /**
         * The video view is added first and the controller second, so the controller draws on top;
         * both fill the container.
         */
        void setVideoView(View view) {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(view, frameLayoutParams);
            if (fullscreen) {
                controllerPanel = new VideoControllerPanel(getContext());
                addView(controllerPanel, frameLayoutParams);
                controllerPanel.setVideoView(view);
            }
        }

        /**
         * controllerPanel exists only in fullscreen mode, hence the guard; otherwise the call does
         * nothing.
         */
        void hideController() {
            if (fullscreen) {
                controllerPanel.resetBrightness();
            }
        }

        /**
         * Passes on the controller's handleBack result; without a controller it is always false.
         */
        boolean isControllerVisible() {
            if (fullscreen) {
                return controllerPanel.handleBack();
            }
            return false;
        }

        /**
         * In fullscreen mode every BACK event sent to this view returns true, which stops it
         * before the activity's onKeyUp. Key down starts tracking, and key up exits fullscreen
         * unless the controller takes the back step. Other keys follow the normal dispatch.
         */
        @Override
        public boolean dispatchKeyEvent(final KeyEvent event) {
            boolean handled = true;
            if (fullscreen && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                final int state = event.getAction();
                if (state == KeyEvent.ACTION_DOWN) {
                    event.startTracking();
                } else if (state == KeyEvent.ACTION_UP && !isControllerVisible()) {
                    exitCustomView();
                }
            } else {
                handled = super.dispatchKeyEvent(event);
            }
            return handled;
        }

        /**
         * Needs the controller, which exists only in fullscreen mode; the only caller,
         * reportVideoPlayTime, runs after isFullscreen is checked.
         */
        public void setVideoUrl(final String url) {
            controllerPanel.setVideoTitle(url);
        }
    }
}
