/*
 * Keeps one hidden web view that loads a fixed home page in the background, so a tab opening that
 * page can take the already-loaded view instead of loading it again. attach registers for network
 * changes, measures the content area and creates the view. isPreloadable and checkUnavailable
 * decide whether the preload can serve a request, and they reload it after a load error once the
 * network is back. takePreloadedView hands the view over, replays the geolocation prompt and
 * history recording deferred while it was hidden, and schedules a replacement. Load errors,
 * geolocation prompts and network state arrive through the inner client and the listener callbacks
 * and are held in fields until the handover.
 */
package com.drarivik.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.handler.GeolocationHandler;
import com.drarivik.browser.core.apis.IKWebViewDataClient;
import com.drarivik.browser.core.apis.IKWebViewSaveState;
import com.drarivik.browser.core.glue.EmptyWebViewClient;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.BrandUtils;
import com.telbenex.cc.R;

import java.util.ArrayList;

import org.chromium.base.ThreadUtils;

public class PreloadWebViewManager implements GeolocationHandler.GeolocationHandlerListener,
        NetworkStateObserver.NetworkStateListener {

    private static PreloadWebViewManager instance = null;

    /**
     * Delay of 5001 ms between handing out the preloaded view and creating the next one in
     * takePreloadedView.
     */
    private int loadDelayMillis = 5000 + 1;

    private KWebView webView = null;
    private JsBridgeHandler injectionObject = null;
    /**
     * Set by onReceivedError. It is cleared when checkUnavailable reloads the view or when
     * takePreloadedView hands it over.
     */
    private boolean hasError = false;

    /**
     * Starts true; only onNetworkChanged changes it.
     */
    private boolean networkConnected = true;

    /**
     * Geolocation prompts raised while the view was hidden, each stored as an array of origin and
     * callback. Only the last one is shown at handover, and onDecided clears them all.
     */
    private ArrayList<Object[]> pendingGeoRequests = new ArrayList<Object[]>();

    /**
     * True from handover until createWebView builds the replacement, so the same view is not
     * handed out twice.
     */
    private boolean inUse = false;

    /**
     * Computed once by initSizes. A topBarHeight of 0 means not yet measured, which also makes
     * createWebView skip setSize.
     */
    private int topBarHeight = 0;
    private int bottomBarHeight = 0;
    private int screenWidth = 0;
    private int webViewHeight = 0;

    private PreloadWebViewManager() {
    }

    public static PreloadWebViewManager getInstance() {
        if (instance == null) {
            instance = new PreloadWebViewManager();
        }
        return instance;
    }

    /**
     * True when url is a substring of the fixed home page address, when the current page is not
     * that address, and when checkUnavailable reports the preload usable. An empty url is a
     * substring of any string, so it matches. Calling this can trigger a reload.
     */
    public static boolean isPreloadable(String url, String curUrl) {
        boolean preloadable = "http://www.google.com/".contains(url)
                && !"http://www.google.com/".equals(curUrl)
                && !getInstance().checkUnavailable();
        return preloadable;
    }

    // Reloads a failed preload once the network is up; returns true while the preloaded page can't be used.
    protected boolean checkUnavailable() {
        boolean ret = false;
        // Example: after an error with the network back, the view reloads and false is returned at
        // once, before the reload finishes. takePreloadedView still refuses the view until its
        // progress reaches 100.
        if (networkConnected && hasError && webView != null) {
            webView.reload(null);
            hasError = false;
        } else {
            if (hasError || !networkConnected) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Registers this object as a network listener on every call. initSizes runs before
     * createWebView so the first view gets sized, and a view is created only while none exists.
     */
    public void attach(final KTabController controller, Activity activity) {
        NetworkStateObserver.addListener(this);
        initSizes(activity);
        if (webView == null) {
            createWebView(controller);
        }
    }

    /**
     * Wires the inner client for both view and data callbacks, exposes the JS bridge on API 17 and
     * above, loads the home page and pauses the view at once. Assigning webView and resetting
     * inUse makes the new view available to the next takePreloadedView.
     */
    private KWebView createWebView(final KTabController controller) {
        webView = controller.createWebView((IKWebViewSaveState) null,
                false,
                false);
        injectionObject = new JsBridgeHandler(null);
        PreloadChromeClient chromeClient = new PreloadChromeClient();
        webView.setKWebViewClient(chromeClient);
        webView.setKWebViewDataClient(chromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJsInterface(injectionObject, "com.drarivik.browser.KInjectionJavaScriptObject",
                    "__injectionJavaScriptObject___");
        }

        // The view is sized only after initSizes has measured the screen; otherwise it keeps its
        // default size.
        if (topBarHeight != 0) {
            webView.setSize(screenWidth, webViewHeight);
        }
        webView.loadUrl("http://www.google.com/");
        webView.pause();

        inUse = false;

        return this.webView;
    }

    private void initSizes(Activity activity) {
        if (topBarHeight != 0 || activity == null) {
            return;
        }

        topBarHeight = (int) activity.getResources().getDimension(R.dimen.b8);
        bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.bv);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Example: a 1920-pixel-high display with bars of 144 and 168 pixels gives a view height
        // of 1608.
        webViewHeight = dm.heightPixels - topBarHeight - bottomBarHeight;
    }

    /**
     * Returns null when there is no view, when it was already handed out, or when it has not
     * finished loading (progress below 100).
     */
    public KWebView takePreloadedView(final KTabController controller) {
        if (webView == null || inUse || webView.getProgress() < 100) {
            return null;
        }

        // The bridge is bound to the receiving tab only on API 17 and above, the same levels on
        // which createWebView registered it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            injectionObject.setKTab(controller.getCurrentTab());
            controller.getCurrentTab().setJsBridge(injectionObject);
        }
        hasError = false;

        // The replacement is built 5001 ms later on the UI thread. Until then webView still points
        // at the handed-out view, and inUse blocks a second handover.
        ThreadUtils.postOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                createWebView(controller);
            }
        }, loadDelayMillis);

        // Runs while webView still refers to the handed-out view, because both helpers read
        // webView.
        applyPendingState(controller);

        webView.resume();

        if (BrandUtils.isSamsung()) {
            String uaString = UrlData.getUserAgent() + " ACHEETAHI/" + EnvInfo.getVersionName();
            webView.getSettings().setUserAgentString(uaString);
        }

        inUse = true;

        return webView;
    }

    private void applyPendingState(KTabController controller) {
        showPendingGeolocationPrompt();
        recordHistory(controller);
    }

    /**
     * Skipped for private tabs and when the view has no original URL; a null tab counts as not
     * private. Thumbnail and title are stored under the view's original URL, but visited history
     * and the retained icon use the fixed home page address.
     */
    private void recordHistory(KTabController controller) {
        String url = webView.getOriginalUrl();
        KTab tab = controller.getCurrentTab();

        if (!TextUtils.isEmpty(url) && (tab == null || !tab.isPrivateBrowsing())) {
            Bitmap icon = webView.getFavicon(url);
            controller.getDelegate().getMainController().updateThumbnail(url, icon);
            controller.getDelegate().getMainController().updateTitle(url, webView.getTitle());
            BookmarksContract.updateVisitedHistory(webView.getContext().getContentResolver(),
                    "http://www.google.com/", "", true);
            BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase()
                    .retainIconForPageUrl("http://www.google.com/");
        }
    }

    /**
     * Only the most recent request is considered, and a malformed entry or a missing view leaves
     * the list untouched. Without the fine location permission it asks first. On a grant it
     * records the permission in CommonPrefs and shows the infobar; on a denial it answers the site
     * with allow false and retain true and shows a toast. The entry is removed by the index taken
     * before the asynchronous permission result arrives.
     */
    private void showPendingGeolocationPrompt() {
        if (!pendingGeoRequests.isEmpty()) {
            final int count = pendingGeoRequests.size();
            Object[] params = pendingGeoRequests.get(count - 1);
            if (params == null || params.length < 2) {
                return;
            }

            final String origin = (String) params[0];
            final GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback) params[1];
            if (origin == null || callback == null || webView == null) {
                return;
            }

            boolean locationPermitted = BrowserActivity.getInstance()
                    .hasPermission("android.permission.ACCESS_FINE_LOCATION");
            if (!locationPermitted) {
                PermissionReport.setSource((byte) 1);
                BrowserActivity.getInstance().requestPermission(
                        "android.permission.ACCESS_FINE_LOCATION",
                        new CustomActivity.PermissionGranLister() {
                            @Override
                            public void onPermissionResult(boolean isGranted) {
                                if (isGranted) {
                                    CommonPrefs.getInstance(BrowserActivity.getInstance())
                                            .setLocationPermissionGranted(true);
                                    if (showGeolocationInfobar(origin, callback)) {
                                        pendingGeoRequests.remove(count - 1);
                                    }
                                } else {
                                    callback.invoke(origin, false, true);
                                    Toast.makeText(BrowserActivity.getInstance(), R.string.n1, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                        );
            } else if (showGeolocationInfobar(origin, callback)) {
                pendingGeoRequests.remove(count - 1);
            }
        }
    }

    /**
     * Returns false when GeolocationHandler produces no infobar. Security-site tips go to the top
     * container and every other type to the bottom one.
     */
    private boolean showGeolocationInfobar(final String origin,
            final GeolocationPermissions.Callback callback) {
        boolean handled = false;
        GeolocationHandler handler = new GeolocationHandler(callback, origin, webView.getContext(),
                this);
        InfoBar bar = handler.getInfoBar();
        if (bar == null) {
            return handled;
        }

        if (bar.getType() == InfoBar.TipType.SecuritySiteTip) {
            webView.getInfobarContainer().addInfoBar(bar);
        } else {
            webView.getBottomInfobarContainer().addInfoBar(bar);
        }
        handled = true;

        return handled;
    }

    /**
     * A null info counts as disconnected. CONNECTED and CONNECTING set the flag true, DISCONNECTED
     * sets it false, and every other state counts as connected.
     */
    @Override
    public void onNetworkChanged(NetworkInfo info) {
        if (info == null) {
            networkConnected = false;
        } else {
            if (info.getState() == NetworkInfo.State.CONNECTED
                    || info.getState() == NetworkInfo.State.CONNECTING) {
                networkConnected = true;
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED
                    || info.getState() == NetworkInfo.State.CONNECTING) {
                networkConnected = false;
            } else {
                networkConnected = true;
            }
        }
    }

    /**
     * Handles the hidden view's callbacks. Load errors and geolocation prompts are recorded; the
     * other callbacks do nothing or decline by returning false or null.
     */
    private class PreloadChromeClient extends EmptyWebViewClient implements IKWebViewDataClient {

        @Override
        public void onReceivedError(int errorCode, String messsage, String failingUrl) {
            if (PreloadWebViewManager.this.webView != null
                    && BrowserActivity.getInstance() != null
                    && BrowserActivity.getInstance().getController() != null) {
                PreloadWebViewManager.this.webView
                        .loadDataWithBaseUrl(failingUrl, "  ", "text/html", "UTF-8", failingUrl);
                hasError = true;
            }
        }

        @Override
        public void onProgressChanged(int progress) {
        }

        @Override
        public void onReceivedTitle(String title) {
            // ignore
        }

        @Override
        public void onReceivedFavicon(Bitmap icon) {
        }

        @Override
        public void onReceivedTouchIconUrl(String url, boolean precomposed) {
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public void onShowCustomViewWithOrientation(View view, int requestedOrientation,
                WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public boolean onCreateNewWindow(WebView view, boolean isDialog, boolean isUserGesture,
                Message resultMsg) {
            return false;
        }

        @Override
        public void onRequestFocus() {
        }

        @Override
        public boolean onJsAlert(String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsConfirm(String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(String url, String message, String defaultValue, JsPromptResult result) {
            return false;
        }

        @Override
        public boolean onJsBeforeUnload(String url, String message, JsResult result) {
            return false;
        }

        /**
         * Queued rather than shown because the view is hidden; showPendingGeolocationPrompt
         * replays it at handover.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            Object[] params = new Object[] { origin, callback };
            pendingGeoRequests.add(params);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
        }

        @Override
        public boolean onJsTimeout() {
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return false;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            // ignore
        }

        @Override
        public void onOpenFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                String capture) {

        }

        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

        }

        @Override
        public void setInstallableWebApp() {

        }

        @Override
        public void setupAutoFill(Message msg) {

        }

        @Override
        public void onCloseWindow() {
            // ignore
        }
    }

    /**
     * GeolocationHandler listener callback; clears every queued request, including ones that were
     * never shown.
     */
    @Override
    public void onDecided() {
        pendingGeoRequests.clear();
    }

}
