/*
 * Shows a news item's original web page in a DetailWebview that the fragment builds itself, and
 * switches to NewsOnePageDetailActivity when loading is too slow. setupWebView has to run before
 * displayData for anything to load. displayData loads the original URL plus an optional fontSize
 * parameter, keeps it in mLoadUrl and may arm a delayed runnable on mHandler. Progress and
 * page-finished events whose URL matches mLoadUrl update mLoadProgress and show the footer once,
 * and the runnable compares that progress with a configured minimum. Once it fires, mIsRssTimeout
 * silences progress, finish and click reports and blocks navigation, and onDestroyView cancels the
 * runnable and destroys the web view.
 */
package com.cmcm.onews.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.onews.event.DetailReporter;
import com.cmcm.onews.event.NewsEvent;
import com.cmcm.onews.event.PageFinishedEvent;
import com.cmcm.onews.event.PageProgressEvent;
import com.cmcm.onews.model.ErrorStatus;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.ui.DetailWebview;
import com.cmcm.onews.ui.NewsOnePageDetailActivity;
import com.cmcm.onews.ui.report.ContentRecorder;
import com.cmcm.onews.ui.detailpage.DetailPageUtil;
import com.cmcm.onews.util.NetworkUtil;

public class NewsOnePageFluxDetailFragment extends NewsOnePageDetailFragment {

    /**
     * Appended, after a space, to the WebView's default user agent string in setWebSettings.
     */
    public static final String TAG_USER_AGENT = "Skylark";
    private DetailWebview mWebView;
    private String mLoadUrl;
    /**
     * Latest progress taken from a PageProgressEvent whose URL equals mLoadUrl; it stays 0 if no
     * matching event arrives, and that 0 is what the timeout then compares.
     */
    private int mLoadProgress;
    /**
     * Kept as a field so onDestroyView can remove the pending runnable from mHandler.
     */
    private Runnable mTimeoutRunnable;

    final int SCROLL_NONE = 0;
    final int SCROLL_UP = 1;
    final int SCROLL_DOWN = -1;
    /**
     * Last direction reported; a report is sent only when the direction changes, so a run of
     * scroll callbacks in one direction yields a single report.
     */
    int mScrollType = SCROLL_NONE;

    /**
     * Makes sure the footer is shown and reported at most once per fragment instance.
     */
    private boolean mHasShowFootViews = false;
    /**
     * Delay in milliseconds handed to postDelayed, and also recorded as text when the timeout is
     * reported.
     */
    private int mLoadTimeout = 0;
    /**
     * Set only by the timeout runnable; once true it is never cleared, so every later progress,
     * finish and click report is skipped and shouldOverrideUrlLoading blocks every URL.
     */
    private boolean mIsRssTimeout = false;

    /**
     * All arguments go into the fragment's arguments Bundle under colon-prefixed keys, which
     * Android keeps when it recreates the fragment.
     */
    public static NewsOnePageFluxDetailFragment newInstance(ONews news, ONewsScenario scenario, int from, String relatedContent, String relatedUpack) {
        NewsOnePageFluxDetailFragment fragment = new NewsOnePageFluxDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(":scenario", scenario);
        bundle.putInt(":from", from);
        bundle.putSerializable(":news", news);
        bundle.putString(":related_contentid", relatedContent);
        bundle.putString(":related_upack", relatedUpack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupWebView() {
        // The view is created with the context from NewsSdk.LEGACY_INSTANCE rather than from an
        // activity. Any exception while building it is printed and destroyWebView tears down the
        // partly built view, so getWebView then returns null.
        try {
            mWebView = new DetailWebview(NewsSdk.LEGACY_INSTANCE.getContext(), null);
            // mWebView is assigned before these calls because each helper reaches the view through
            // getWebView().
            if (null != mWebView) {
                mWebView.setWebViewClient(new PageEventClient());
                setWebSettings();
                setWebChromeClient();
                setOnDetailWebviewTouchListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
            destroyWebView();
        }
    }

    private void  setOnDetailWebviewTouchListener() {
        getWebView().setOnDetailWebviewTouchListener(new DetailWebview.OnDetailWebviewTouchListener(){
            @Override
            public void onFlingLeft() {

            }

            @Override
            public void onFlingRight() {

            }

            @Override
            public void onScrolledDown() {
                // A downward scroll sends 2 and an upward scroll sends 1, while mScrollType holds
                // SCROLL_DOWN (-1) or SCROLL_UP (1).
                if (SCROLL_DOWN != mScrollType) {
                    DetailReporter.sendScrollDirection(2);
                    mScrollType = SCROLL_DOWN;
                }
            }

            @Override
            public void onScrolledUp() {
                if (SCROLL_UP != mScrollType) {
                    DetailReporter.sendScrollDirection(1);
                    mScrollType = SCROLL_UP;
                }
            }

            @Override
            public void onTouchMove() {

            }
        });
    }

    /**
     * set web chrome client for WebView
     */
    private void setWebChromeClient() {
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                DetailWebview webView = getWebView();
                // Progress is not reported once the timeout has fired, nor after the web view has
                // been destroyed and getWebView returns null.
                if (!mIsRssTimeout && webView != null) {
                    DetailReporter.sendPageProgress(webView.getUrl(), newProgress);
                }

            }
        });
    }

    /**
     * set settings for WebView
     */
    private void setWebSettings() {
        WebSettings webSettings = getWebView().getSettings();
        if (webSettings!= null) {
            //设置UA  默认添加UA字段
            String userAgent = webSettings.getUserAgentString() + " " + TAG_USER_AGENT;
            webSettings.setUserAgentString(userAgent);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);

            // Each setting sits behind an API-level check so it is only called on releases that
            // have it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Pinch zoom stays on through setBuiltInZoomControls, but the on-screen zoom
                // buttons are hidden.
                webSettings.setDisplayZoomControls(false);
            }
        }
    }


    @Override
    protected void displayData(ONews news) {
        titleSpaceHolder.setVisibility(View.VISIBLE);
        DetailReporter.sendDisplayState(true);
        // With no original URL or no web view nothing is loaded and mLoadUrl stays null, but the
        // timeout is still armed.
        if (mONews.getOriginalUrl() != null && getWebView() != null) {
            String urlWithParameter = mONews.getOriginalUrl() + getUrlParameter();
            SdkLogger.debug("urlWithParameter : " + urlWithParameter);
            getWebView().loadUrl(urlWithParameter);
            // mLoadUrl is the exact string that events are matched against, so it has to include
            // the fontSize parameter that was loaded.
            mLoadUrl = urlWithParameter;
        }
        doWhenRssLoadTimeout();



    }

    private void doWhenRssLoadTimeout() {
        // The timeout is armed only on the default host, with a network connection, and with a
        // "default" timeout config in the user profile; otherwise no runnable is posted and the
        // page has no fallback.
        if (NewsSdk.LEGACY_INSTANCE.isUseDefaultHost() && NetworkUtil.isNetworkConnected(getContext())
                && null != NewsSdk.LEGACY_INSTANCE.getUserProfile() && null != NewsSdk.LEGACY_INSTANCE.getUserProfile().getLoadTimeoutConfig("default")) {
            mLoadTimeout = 0;
            // Wi-Fi with an IP address takes the Wi-Fi timeout, and every other connection takes
            // the mobile one.
            if (NetworkUtil.isWifiEnabledWithIp(getContext())) {
                mLoadTimeout = NewsSdk.LEGACY_INSTANCE.getUserProfile().getLoadTimeoutConfig("default").getWifiTimeout();
            } else {
                mLoadTimeout = NewsSdk.LEGACY_INSTANCE.getUserProfile().getLoadTimeoutConfig("default").getMobileTimeout();
            }
            // 超时后若加载进度仍不足，则改为打开详情页
            mTimeoutRunnable  = new Runnable() {
                @Override
                public void run() {
                    // Any exception inside the fallback, such as a missing profile or a null
                    // activity, is swallowed, so a failed fallback simply leaves the page as it
                    // is.
                    try {
                        // The minimum is read again when the runnable runs. With a minimum of 30,
                        // a progress of 20 triggers the fallback, while 30 or more leaves the page
                        // in place.
                        if (mLoadProgress < NewsSdk.LEGACY_INSTANCE.getUserProfile().getLoadTimeoutConfig("default").getMinProgress()) {
                            mNeedReportOnActivityPause = false;
                            // The flags are set before the launch so that reports from the
                            // still-loading web view stop at once.
                            mIsRssTimeout = true;
                            mONews.setAction(ErrorStatus.toHexString(2));
                            // The item is marked with an error action and passed on with the same
                            // scenario and source, together with the UI SDK flags masked by
                            // 0x10000.
                            NewsOnePageDetailActivity.launch(getContext(), mONews, mScenario, mFrom, NewsUISdk.INSTAMCE.getFlags() & 0x10000);

                            // Sources 55 and 56 record a related timeout that carries
                            // mRelatedContentid, and any other source records a plain timeout.
                            // Both pass mLoadTimeout as decimal text, for example 5000 becomes
                            // "5000".
                            if (mFrom == 55 ) {
                                ContentRecorder.recordRelatedTimeout(mONews, mScenario, mRelatedContentid, mLoadTimeout+"");
                            } else if (mFrom == 56 ) {
                                ContentRecorder.recordRelatedTimeout(mONews, mScenario, mRelatedContentid, mLoadTimeout+"");
                            } else {
                                ContentRecorder.recordTimeout(mONews, mScenario, mLoadTimeout+"");
                            }
                            getActivity().finish();
                            // Passing 0 for both animations removes the transition, so the current
                            // page closes without an exit animation.
                            getActivity().overridePendingTransition(0,0);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // mHandler is not defined in this class. A configured timeout of 0 runs the check on
            // the next pass of the handler's queue.
            mHandler.postDelayed(mTimeoutRunnable, mLoadTimeout);
        }
    }


    private String getUrlParameter () {

       // Empty unless font size is enabled. A URL with no '?' gets "?fontSize=" plus fontSize;
       // one that already has a query gets "&fontSize=".
       return DetailPageUtil.isFontSizeEnabled(mONews) ? (mONews.getOriginalUrl().contains("?") ? "&" : "?") + "fontSize=" + fontSize : "";
    }


    @Override
    protected DetailWebview getWebView() {
        // Returns null before setupWebView and after destroyWebView, which is why callers check
        // it.
        return mWebView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLogger.debug("NewsWebViewFluxDetailFragment mONews=" + mONews);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SdkLogger.debug("NewsOnePageFluxDetailFragment onDestroyView");
        // The runnable is removed before the view is destroyed so it cannot fire and launch the
        // fallback for a fragment whose view is gone.
        if (null != mTimeoutRunnable) {
            SdkLogger.debug("NewsOnePageFluxDetailFragment onDestroyView  removeCallbacks ");
            mHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
        destroyWebView();
    }

    /**
     * Marks the page ready and reports page finish and link taps, staying quiet after a timeout.
     */
    class PageEventClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            SdkLogger.logWebView("[onPageFinished]");
            DetailWebview webView = getWebView();
            if (null != webView) {
                // The page is marked ready even after a timeout; only the finish report is
                // suppressed.
                webView.setPageReady(true);
            }

            if (!mIsRssTimeout) {
                DetailReporter.sendPageFinished(url);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!mIsRssTimeout) {
                try {
                    // UNKNOWN_TYPE is not a tap on a link, and the WebView
                    // loads those itself. Tapped links are reported and blocked. After a timeout,
                    // every navigation is blocked.
                    if (mWebView.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false;
                    }
                    DetailReporter.sendUrlClicked(url);
                } catch (Exception e) {
                    // If the hit test throws, for instance because mWebView has already been
                    // destroyed, the error is printed and the code falls through to return true,
                    // so the URL is still blocked.
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    @Override
    public void onEventInUiThread(com.cmcm.onews.event.NewsEvent event) {
        // Nothing is handled once isFinish() is true. Progress and page-finished events are
        // consumed here, and every other event type goes to the base class.
        if (!isFinish()) {
            if (event instanceof PageProgressEvent) {
                if (!TextUtils.isEmpty(mLoadUrl) && mLoadUrl.equals(((PageProgressEvent) event).getUrl())) {
                    mLoadProgress = ((PageProgressEvent) event).getProgress();
                }
            } else if (event instanceof PageFinishedEvent) {
                // When mLoadUrl is null or empty, any page-finished event shows the footer.
                // Otherwise only an exact URL match does, so "a?fontSize=2" loaded and
                // "a?fontSize=2" finished shows it, while a finish for a redirected URL does
                // nothing.
                if (!TextUtils.isEmpty(mLoadUrl) && !mLoadUrl.equals(((PageFinishedEvent) event).getUrl())){
                } else {
                    if (!mHasShowFootViews) {
                        sendDisplayFooterMsg();
                        DetailReporter.sendFooterShown();
                        mHasShowFootViews = true;
                    }
                }

            }else {
                super.onEventInUiThread(event);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The view is paused directly, and then WebView's onPause is also invoked by name through
        // reflection. Any exception from the reflective call, including the NullPointerException
        // thrown for a null mWebView, is ignored.
        if (mWebView != null) {
            mWebView.onPause();
        }
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the web view paused in onPause, if it still exists.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * destroy WebView if possible
     */
    private void destroyWebView() {
        // Runs the same way from setupWebView's failure path and from onDestroyView. The view is
        // detached from its parent first, and a parent that is not a ViewGroup only prints an
        // error. The view is then cleared and destroyed, and the field is set to null so later
        // getWebView() checks skip it.
        if (mWebView != null) {
            try {
                ViewGroup parent = (ViewGroup)mWebView.getParent();
                if (parent != null) {
                    parent.removeView(mWebView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
