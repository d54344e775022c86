package com.cmcm.onews.event;

import android.os.SystemClock;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.sdk.SdkLogger;

/**
 * What the detail page and its WebView report while a news is shown. Page state goes out on
 * EventBus2 as events for the page's views; links go to the host's browser; the load steps are
 * timed and logged.
 */
public class DetailReporter {
    private static long loadStartedAt;
    private static ONews waiting;

    private static void post(NewsEvent event) {
        EventBus2.getInstance().post(event);
    }

    /** 1 up, 2 down. */
    public static void sendScrollDirection(int direction) {
        post(new ScrollEvent(direction));
    }

    public static void sendPageProgress(String url, int progress) {
        post(new PageProgressEvent(url, progress));
    }

    /** The template page finished; a news waiting for it is posted as loaded. */
    public static void sendPageFinished(String url) {
        post(new PageFinishedEvent(url));
        ONews news = waiting;
        waiting = null;
        if (news != null) {
            post(new EventNewsLoaded(news));
        }
    }

    /** The page's content height in dp. */
    public static void reportWebViewHeight(int height) {
        post(new EventWebViewHeight(height));
    }

    /** The reader picked a font size (1 to 4); the page shows its text in it. */
    public static void reportFontSize(int fontSize) {
        post(new WebLoadEvent(String.valueOf(fontSize), fontSize));
    }

    /** The news is on screen, so the loading view goes away. */
    public static void sendDisplayState(boolean displayed) {
        post(new LoadingVisibilityEvent(displayed));
    }

    /** A share started from the given place. */
    public static void reportShare(int source) {
        post(new ShareSourceEvent(source));
    }

    /** The page asks for an image; the answer goes to the page node with that id. */
    public static void loadImage(String url, String node, boolean fromCache) {
        post(new ContentMessage(url, node, fromCache));
    }

    /** The detail could not be loaded. */
    public static void reportError() {
        log("error");
        post(new ContentIdErrorEvent());
    }

    public static void openUrl(String url) {
        log("open " + url);
        NewsUISdk.INSTAMCE.openBrowser(url);
    }

    public static void sendUrlClicked(String url) {
        log("link " + url);
    }

    public static void sendFooterShown() {
        log("footer shown");
    }

    /** The page waits for the news body before it can show it. */
    public static void reportWaiting(ONews news) {
        waiting = news;
        log("waiting for " + (news != null ? news.getContentId() : null));
    }

    public static void reportStart(boolean reload) {
        loadStartedAt = SystemClock.elapsedRealtime();
        log(reload ? "reload" : "load");
    }

    public static void reportFinish() {
        log("shown after " + (SystemClock.elapsedRealtime() - loadStartedAt) + "ms");
        waiting = null;
    }

    private static void log(String msg) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("[Detail] " + msg);
        }
    }
}
