/*
 * Shows a news item's original page in an in-app WebView and reports how the visit went. The
 * static start method builds the launch intent; onCreate wires the views, WebView settings and
 * client callbacks through initViews, then calls loadNews if a network is up. A main-looper
 * handler coordinates three messages: a delayed timeout report (1), armed on every load and
 * cancelled once progress reaches 60 or an error arrives; an error message (2) that swaps in the
 * error layout; and a delayed hide of the progress bar (0). Progress flows through updateProgress
 * and smoothProgress into the bar, and scroll depth, share state and session data are reported on
 * pause and destroy, after which the WebView is destroyed.
 */
package com.cmcm.onews.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.BadNewsInfo;
import com.cmcm.onews.sdk.IWebViewClientProxy;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.sdk.R;
import com.cmcm.onews.sdk.UIConfig;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.service.LocalServiceSdk;
import com.cmcm.onews.transport.TransportInfo;
import com.cmcm.onews.ui.report.ContentRecorder;
import com.cmcm.onews.ui.widget.NewsDetailActivityErrView;
import com.cmcm.onews.util.LocalJSNotify;
import com.cmcm.onews.util.NetworkUtil;

public class NewsWebViewDetailActivity extends NewsBaseActivity {
    private String channelTag;
    private RelativeLayout addressLayout;
    private EditText addressTitle;
    WebView webView = null;
    /**
     * Fetched once, when the activity is constructed; every WebView callback below offers its
     * event here first and falls back to the default behaviour when the proxy is null or returns
     * false.
     */
    IWebViewClientProxy clientProxy = NewsUISdk.INSTAMCE.getWebViewClientProxy();
    private NewsDetailActivityErrView errView;
    private ProgressBar progressBar;
    // 0: hide the progress bar, 1: report page state, 2: show the error layout and report
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so WebView callbacks can post here and every view change
        // happens on the UI thread.
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                progressBar.setVisibility(View.GONE);
                break;

            case 1:
                // Message 1 is the timeout armed by loadNews or shouldOverrideUrlLoading; it
                // carries no arg1 or obj, so the report has error code 0 and keeps the WebView's
                // own URL.
                reportPageStats(msg);
                break;

            case 2:
                errView.setContentIdErrLayoutDisplay(true);
                // Hiding the WebView leaves only the error layout visible; retryLoad makes the
                // WebView visible again.
                webView.setVisibility(View.GONE);
                reportPageStats(msg);
                break;

            default:
                break;
            }
        }
    };

    // Maps the raw WebView progress to the displayed one; it never goes backwards.
    private int smoothProgress(int currentProgress, int maxValue) {
        // A return of -1 tells updateProgress to leave the bar untouched.
        if (maxValue <= 0 || currentProgress < 0) {
            return -1;
        }
        int outProgress = currentProgress;
        if (currentProgress < maxValue) {
            // With maxValue 100: fakeProgress is 40, slowLimit (int)(40 / 1.2) is 33 and
            // halfProgress is 50, so raw 20 shows 24, raw 45 shows 45, raw 80 shows 88, and raw 91
            // gives (int)100.1 = 100, which already counts as complete.
            int fakeProgress = (int) (maxValue * 0.4);
            int slowLimit = (int) (fakeProgress / 1.2f);
            int halfProgress = (int) (maxValue * 0.5);
            if (currentProgress <= slowLimit) {
                outProgress = (int) (currentProgress * 1.2f);
                // Caps the boosted early phase at 40% of the maximum.
                if (outProgress > fakeProgress) {
                    outProgress = fakeProgress;
                }
            } else if (slowLimit < currentProgress && currentProgress <= halfProgress) {
                outProgress = currentProgress;
            } else {
                outProgress = (int) (currentProgress * 1.1f);
            }
        }
        // The 1.1 boost can overshoot, for example raw 95 gives 104, clamped here to 100.
        if (outProgress > maxValue) {
            outProgress = maxValue;
        }
        // Ratchet: raw 33 shows 39, but a later raw 34 falls in the unboosted band and would show
        // 34, so the bar stays at 39 instead.
        if (progressState.maxProgress > outProgress) {
            outProgress = progressState.maxProgress;
        } else {
            progressState.maxProgress = outProgress;
        }
        return outProgress;
    }

    public static void start(Context context, ONews news, ONewsScenario scenario, int flag) {
        // All three arguments are required; otherwise the call only logs and returns without
        // starting anything.
        if (context == null || news == null || scenario == null) {
            SdkLogger.log("有空指针异常");
            return;
        }
        Intent detailIntent = new Intent(context, NewsWebViewDetailActivity.class);
        detailIntent.putExtra(":news", news);
        detailIntent.putExtra(":scenario", scenario);
        // loadNews reads this back into fromSource.
        detailIntent.putExtra(":from", 1);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        detailIntent.addFlags(flag);
        // The close listener sees the final intent, including the caller's flags, before it is
        // launched.
        NewsUISdk.INSTAMCE.getDetailCloseListener().onActivityLaunched(detailIntent);
        context.startActivity(detailIntent);
    }

    /**
     * Static, so it is shared by every instance: the share click sets it to block further
     * choosers, and onResume clears it when the user comes back.
     */
    public static boolean shareInProgress = false;

    private ONews news;
    private ONewsScenario scenario;
    private String currentUrl, pageTag, sourceTag;
    /**
     * -1 means not yet measured; onDestroy measures again if the value is still 0 or less.
     */
    private int scrollPercent = -1;
    /**
     * Set to 1 by the share button, even when the share is skipped, and passed to the stay report
     * in onDestroy.
     */
    private int shareState = 0;
    private int extraState = 0;

    private void reportPageStats(Message msg) {
        // After releaseWebView sets webView to null, reports are silently dropped.
        if (msg == null || webView == null || progressBar == null) {
            return;
        }
        BadNewsInfo reportInfo = new BadNewsInfo();
        reportInfo.news = news;
        if (webView != null) {
            reportInfo.url = webView.getUrl();
        }
        if (progressBar != null) {
            reportInfo.progress = progressBar.getProgress();
        }
        reportInfo.networkInfo = NetworkUtil.getNetworkTypeInfo(NewsSdk.LEGACY_INSTANCE.getContext());
        TransportInfo transportInfo = new TransportInfo();
        reportInfo.transportInfo = transportInfo.getInfo();
        reportInfo.errorCode = msg.arg1;
        // Error messages carry String[]{description, failingUrl}, which replaces the WebView URL
        // with the failing one; a bad cast is swallowed and the defaults stay.
        if (msg.obj != null) {
            try {
                String[] urls = (String[]) msg.obj;
                reportInfo.description = urls[0];
                reportInfo.url = urls[1];
            } catch (Exception e) {
            }
        }
        NewsSdk.LEGACY_INSTANCE.reportBadNews(reportInfo);
    }

    private void finishWithFallback(boolean byUser) {
        // When the user pressed back and a registered listener consumes the click, nothing else
        // happens; otherwise the SDK launch intent, if one is set, is started and this activity
        // finishes.
        if (!byUser || NewsUISdk.INSTAMCE.getBackClickListener() == null
                || !NewsUISdk.INSTAMCE.getBackClickListener().onBackClick(this)) {
            if (NewsSdk.LEGACY_INSTANCE.getLaunchIntent() != null) {
                try {
                    startActivity(NewsSdk.LEGACY_INSTANCE.getLaunchIntent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }

    private ProgressState progressState = new ProgressState();

    /**
     * Progress record for one load; retryLoad swaps in a fresh instance so both the raw and the
     * displayed ratchets start again from 0.
     */
    private class ProgressState {
        private final int maxValue = 100;
        private boolean finished = false;
        /**
         * Highest raw progress seen; updateScrollPercent also reads it.
         */
        private int progress = 0;
        /**
         * Highest value already shown on the bar; smoothProgress never returns less.
         */
        private int maxProgress = 0;

        public void markComplete() {
            finished = true;
            progress = maxValue;
            maxProgress = maxValue;
        }
    }

    private void updateProgress(int progress) {
        // Only increases in raw progress are handled; repeated or lower values are ignored.
        if (progressState.progress < progress) {
            progressState.progress = progress;
            int shownProgress = smoothProgress(progress, 100);
            if (shownProgress >= 0) {
                progressBar.setProgress(shownProgress);
                // At 100 the bar is hidden 100 ms later through message 0, and markComplete pins
                // progress at 100, so later callbacks for this load are ignored.
                if (shownProgress >= 100) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessageDelayed(msg, 100);
                    progressState.markComplete();
                } else if (!progressState.finished) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean hasNetwork() {
        return NetworkUtil.isActiveNetworkAvailable(getApplicationContext());
    }

    /**
     * Needs initViews to have run first, because it loads into webView.
     */
    private void loadNews() {
        Intent detailIntent = getIntent();
        if (detailIntent == null) {
            finish();
            return;
        }
        try {
            scenario = detailIntent.getParcelableExtra(":scenario");
            news = (ONews) detailIntent.getSerializableExtra(":news");
            fromSource = detailIntent.getIntExtra(":from", 1);
            // The shared URL (currentUrl) comes from getUrl, while the page actually loaded is
            // getOriginalUrl; an item without an original URL closes the activity.
            if (news != null && !TextUtils.isEmpty(news.getOriginalUrl())) {
                currentUrl = news.getUrl();
                // Clearing any pending timeout first keeps at most one timeout message queued.
                handler.removeMessages(1);
                Message msg = handler.obtainMessage(1);
                // If progress does not reach 60 within the SDK timeout, the handler files a
                // page-state report.
                handler.sendMessageDelayed(msg, NewsUISdk.INSTAMCE.getTimeoutMs());
                webView.loadUrl(news.getOriginalUrl());
            } else {
                finish();
            }
        } catch (Exception e) {
            // A failing extra is only logged, and the activity stays open with whatever state was
            // read.
            e.printStackTrace();
        }
    }

    private void initViews() {
        RelativeLayout rlActionbar = (RelativeLayout) this.findViewById(R.id.rl_actionbar);
        int bgRes = 0;
        if (NewsUISdk.INSTAMCE.getUiConfig() != null) {
            UIConfig style = NewsUISdk.INSTAMCE.getUiConfig();
            // A background resource takes priority over a colour, and a colour of 0 counts as
            // unset.
            if (style.getTitleBgRes() > 0) {
                bgRes = style.getTitleBgRes();
                rlActionbar.setBackgroundResource(bgRes);
            } else {
                int bgcolor = style.getTitleBgColor();
                if (bgcolor != 0) {
                    rlActionbar.setBackgroundColor(bgcolor);
                }
            }
            if (style.getShareIconRes() > 0) {
                ImageView shareIcon = (ImageView) this.findViewById(R.id.rl_share_img);
                shareIcon.setBackgroundResource(style.getShareIconRes());
            }
            if (style.getBackIconRes() > 0) {
                ImageView backIcon = (ImageView) this.findViewById(R.id.rl_back_img);
                backIcon.setBackgroundResource(style.getBackIconRes());
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        webView = (WebView) findViewById(R.id.inter_web);
        // Page scripts can call LocalJSNotify through the global name "android".
        webView.addJavascriptInterface(new LocalJSNotify(this), "android");
        errView = (NewsDetailActivityErrView) findViewById(R.id.detail_err_view);
        errView.setBlueBgToRefresh();

        WebSettings setting = webView.getSettings();
        if (setting != null) {
            // Appends a token to the default user agent instead of replacing it.
            setting.setUserAgentString(setting.getUserAgentString() + " Liebao");
            setting.setJavaScriptEnabled(true);
            setting.setBuiltInZoomControls(true);
            setting.setLoadWithOverviewMode(true);
            setting.setUseWideViewPort(true);
            setting.setDefaultTextEncodingName("UTF-8");
            setting.setUseWideViewPort(true);
            setting.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On API 17 and later, scripts from file URLs may not reach other origins.
                setting.setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Pinch zoom stays enabled while the on-screen zoom buttons are hidden (API 11+).
                setting.setDisplayZoomControls(false);
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation becomes the URL that the share button sends, and it re-arms the
                // timeout for the new page.
                currentUrl = url;
                handler.removeMessages(1);
                Message msg = handler.obtainMessage(1);
                handler.sendMessageDelayed(msg, NewsUISdk.INSTAMCE.getTimeoutMs());
                // Always returns true, so the WebView never navigates on its own; the URL loads
                // here unless the proxy takes it.
                if (clientProxy == null || !clientProxy.handleUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                if (clientProxy == null || !clientProxy.handleFormResubmission(view, dontResend, resend)) {
                    super.onFormResubmission(view, dontResend, resend);
                }
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                if (clientProxy == null || !clientProxy.handleClientCertRequest(view, request)) {
                    super.onReceivedClientCertRequest(view, request);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Cancels the timeout so the failure is reported once, as message 2 with the error
                // code and the {description, failingUrl} pair that reportPageStats expects.
                handler.removeMessages(1);
                Message msg = handler.obtainMessage(2);
                msg.arg1 = errorCode;
                msg.obj = new String[] {
                    description, failingUrl
                };
                handler.sendMessage(msg);
                if (clientProxy == null || !clientProxy.handleReceivedError(view, errorCode, description, failingUrl)) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (clientProxy == null || !clientProxy.handleHttpAuthRequest(view, handler, host, realm)) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                if (clientProxy == null || !clientProxy.handleLoginRequest(view, realm, account, args)) {
                    super.onReceivedLoginRequest(view, realm, account, args);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (clientProxy == null || !clientProxy.handleSslError(view, handler, error)) {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Each JS dialog returns true when the proxy handled it, otherwise the default
                // WebChromeClient result.
                return clientProxy != null && clientProxy.handleJsAlert(view, url, message, result)
                    ? true
                    : super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return clientProxy != null && clientProxy.handleJsConfirm(view, url, message, result)
                    ? true
                    : super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                return clientProxy != null && clientProxy.handleJsPrompt(view, url, message, defaultValue, result)
                    ? true
                    : super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 60% the page is treated as loaded enough, so the timeout report is dropped.
                if (newProgress >= 60) {
                    handler.removeMessages(1);
                }
                updateProgress(newProgress);
                if (clientProxy != null) {
                    if (clientProxy.handleProgressChanged(view, newProgress)) {
                        return;
                    }
                }
            }
        });

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap opens a chooser; shareInProgress blocks repeats until
                // onResume.
                shareState = 1;
                if (!shareInProgress && news != null) {
                    shareInProgress = true;
                    String shareTitle = getResources().getString(R.string.onews_sdk_share_title);
                    // Shares the last navigated URL, not necessarily the one first loaded.
                    String url = currentUrl;
                    SdkLogger.log("shareUrl==" + url);
                    shareText(url, shareTitle);
                }
            }
        });

        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Each scroll refreshes scrollPercent, which onDestroy reports.
                updateScrollPercent();
            }
        });

        errView.setContentIdErrBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        errView.setNewsRefreshBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        addressTitle = (EditText) findViewById(R.id.address_title);
    }

    private void retryLoad() {
        // With a network: hide the no-network layout, show the WebView, reset progress and reload.
        // Without one: show the loading view for 500 ms, then the no-network view again.
        if (hasNetwork()) {
            errView.setNoNetLayoutDisplay(false);
            webView.setVisibility(View.VISIBLE);
            progressState = new ProgressState();
            loadNews();
        } else {
            showLoading();
            // Created on the click's thread, the main thread, so hideLoading runs on the UI
            // thread.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 500);
        }
    }

    private void showLoading() {
        errView.showLoading();
    }

    private void hideLoading() {
        errView.showNoNet();
    }

    private void goBack() {
        finishWithFallback(true);
    }

    private void clearMessages() {
        // Removes all three codes so that no queued message touches the views after
        // releaseWebView.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    private void releaseWebView() {
        if (null != webView) {
            try {
                // The WebView is detached from its parent before being destroyed; setting it to
                // null afterwards makes later null checks skip it.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (null != parent) {
                    parent.removeView(webView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private void reportNews() {
        // Checked in order: source 4 records with pageTag, then both tags, then source 56 with
        // sourceTag, else the plain scenario record.
        if (fromSource == 4) {
            ContentRecorder.recordStayWithTag(news, sessionTracker.getSessionId(), pageTag);
        } else if (!TextUtils.isEmpty(sourceTag) && !TextUtils.isEmpty(channelTag)) {
            ContentRecorder.recordScenarioStay(news, scenario, sessionTracker.getSessionId(), sourceTag, channelTag);
        } else if (fromSource == 56) {
            ContentRecorder.recordScenarioTag(news, scenario, sessionTracker.getSessionId(), sourceTag);
        } else {
            ContentRecorder.recordScenario(news, scenario, sessionTracker.getSessionId());
        }
    }

    private void updateScrollPercent() {
        // Once scrollPercent reaches 100 or more, it stops changing.
        if (scrollPercent < 100) {
            float webViewContentHeight = webView.getContentHeight();
            float webViewScale = webView.getScale();
            float webViewContentShowingHeight = webView.getHeight() + webView.getScrollY();
            float webViewTotalContentHeight = webViewContentHeight * webViewScale;
            // A content height of 0 means the page has not been laid out yet, so the division is
            // skipped.
            if (webViewTotalContentHeight != 0) {
                // Visible bottom over scaled content height: content 2000 at scale 1.5 is 3000 px,
                // and a view of 1000 scrolled by 500 gives 1500 / 3000 = 50. A page shorter than
                // the view gives more than 100.
                int currentScrollPercent = (int) (100 * webViewContentShowingHeight / webViewTotalContentHeight);
                if (scrollPercent == 100) {
                    if (progressState.progress < 80) {
                        scrollPercent = progressState.progress;
                    }
                } else {
                    scrollPercent = currentScrollPercent;
                }
            }
        }
    }

    public void shareText(String url, String shareTitle) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(Intent.EXTRA_TEXT, url);
        // Below API 23 the share chooser is kept out of the history stack; setFlags replaces any
        // flags set earlier.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        try {
            startActivity(Intent.createChooser(share, shareTitle));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getShareState() {
        return shareState;
    }

    public int getExtraState() {
        return extraState;
    }

    @Override
    public void onBackPressed() {
        // If the back listener consumes the press, nothing happens; otherwise the default back
        // runs and finishWithFallback(false) skips the listener, so it is not asked twice.
        if (NewsUISdk.INSTAMCE.getBackClickListener() == null || !NewsUISdk.INSTAMCE.getBackClickListener().onBackClick(this)) {
            super.onBackPressed();
            finishWithFallback(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onews_sdk_inter_weview_detail);
        // initViews must come before loadNews, which uses the WebView it sets up.
        initViews();
        NewsUISdk.INSTAMCE.addActivity(this);
        // Offline, only the no-network layout is shown, and nothing loads until the refresh
        // button's retry.
        if (!hasNetwork()) {
            errView.setNoNetLayoutDisplay(true);
        } else {
            loadNews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NewsUISdk.INSTAMCE.removeActivity(this);
        // Takes one final measurement if none was recorded during the visit.
        if (scrollPercent <= 0) {
            updateScrollPercent();
        }
        LocalServiceSdk.reportDetailStay(NewsSdk.LEGACY_INSTANCE.getContext(), news, scenario, fromSource, scrollPercent,
            pageTag, getShareState(), getExtraState(), sourceTag, channelTag);
        // Pending messages are cleared before the WebView is released, so no handler case runs
        // against a destroyed view.
        clearMessages();
        releaseWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // Also pause through reflection; failures are ignored
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        // Source 99 skips all event and session reporting.
        if (fromSource != 99) {
            reportEvent(2);
            // Session stats need a tracker, the news item and the scenario; the session is ended
            // after the report.
            if (sessionTracker != null && news != null && scenario != null) {
                NewsUISdk.INSTAMCE.reportNewsEvent(sessionTracker.getSessionId(), news, scenario);
                reportNews();
                sessionTracker.endSession();
            }
            NewsUISdk.INSTAMCE.getDetailCloseListener().onActivityPaused(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the share chooser re-enables the share button.
        shareInProgress = false;
        NewsUISdk.INSTAMCE.getDetailCloseListener().onActivityResumed(this);
        if (webView != null) {
            webView.onResume();
        }
        // Video items show an address bar that holds the original URL.
        if (news != null && news.isVideo()) {
            addressLayout.setVisibility(View.VISIBLE);
            addressTitle.setText(news.getOriginalUrl());
        } else {
            addressLayout.setVisibility(View.GONE);
        }
    }
}
