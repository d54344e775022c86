/*
 * Connects one browser tab's web engine callbacks to that tab and to the main controller. It
 * handles navigation decisions, the page lifecycle, load errors, popups, JavaScript and HTTP-auth
 * dialogs, permissions and file choosers. A small per-instance state machine in loadState lets
 * onPageStarted tell a fresh load from a redirect that shouldOverrideUrlLoading saw after the page
 * had started; doUpdateVisitedHistory and onReceivedError reset it. onPageStarted records the last
 * URL and sets the tab's pending-prompt, dirty and restored flags. Later progress, title and
 * history callbacks compare the live URL with that last URL before they inject the ready script or
 * clear those flags. Static fields (the cached error page, the social host set, the retry counter
 * and the enabled switch) are shared by every instance.
 */
package com.drarivik.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.net.WebAddress;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarContainer;
import com.drarivik.browser.content.widget.infobar.handler.GeolocationHandler;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.core.apis.IKCookieManager;
import com.drarivik.browser.core.apis.IKCreateWindowParams;
import com.drarivik.browser.core.apis.IKHttpAuthHandler;
import com.drarivik.browser.core.apis.IKWebHistoryItem;
import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.core.apis.IKWebViewDataClient;
import com.drarivik.browser.core.glue.EmptyBackForwardListClient;
import com.drarivik.browser.core.glue.EmptyWebViewClient;
import com.drarivik.browser.core.glue.JsBridge;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.glue.NightModeInjector;
import com.drarivik.browser.core.glue.WebCreateWindowParams;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.model.impl.HostEntity;
import com.drarivik.browser.model.impl.HostRepository;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.manager.UserAgentManager;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.AssetsUtil;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.DeviceUtils;
import com.drarivik.browser.utils.NetworkUtils;
import com.drarivik.browser.utils.UrlSafety;
import com.drarivik.browser.utils.VideoDownloadUtils;
import com.drarivik.browser.view.impl.HttpAuthenticationDialog;
import com.drarivik.browser.webui_interface.ScriptBindDispatcher;
import com.drarivik.browser.webui_interface.WebAppIconJavaInterface;
import com.drarivik.logging.DebugLog;
import com.drarivik.safe.SafeService;
import com.drarivik.util.log.LockedFileIo;
import com.telbenex.cc.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;
import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

import org.chromium.base.ThreadUtils;

/**
 * Implements both the engine's view-client callbacks, inherited as no-ops from EmptyWebViewClient
 * and overridden here, and the data-client interface, for exactly one KTab supplied at
 * construction.
 */
public class BrowserWebViewClient extends EmptyWebViewClient implements IKWebViewDataClient {

    private final static Pattern URL_PATTERN = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");
    /**
     * Schemes treated as local by isLocalScheme, compared case-insensitively.
     */
    private static final String[] LOCAL_SCHEMES = new String[] { "file" };

    /**
     * Dialog currently asking for HTTP credentials; each of its listeners clears it after
     * answering the handler.
     */
    private HttpAuthenticationDialog authDialog;
    private final KTab tab;
    private final MainController mainController;
    private final IKCookieManager cookieManager;
    private Runnable popupRemover = null;
    /**
     * Form resubmission pair: both are non-null only while the resubmission dialog is open, and
     * both are cleared together once one of them has been sent.
     */
    private Message pendingMessage;
    private Message pendingResendMessage;

    /**
     * Starts as not redirected, becomes ON_PAGE_STARTED in onPageStarted, becomes URL_REDIRECTED
     * when a URL override arrives after that, and becomes ON_PAGE_FINISHED in onPageFinished.
     * Errors and history updates put it back to URL_UN_REDIRECT.
     */
    private LoadState loadState = LoadState.URL_UN_REDIRECT;
    /**
     * Notified only for URLs that shouldOverrideUrlLoading leaves to the web view to load.
     */
    private KWebView.UrlLoadListener urlLoadListener;

    /**
     * Hosts whose links are left to the page instead of opening a new tab. The set is built on
     * first use in isSocialHost and shared by all instances.
     */
    private static HashSet<String> SOCIAL_HOSTS = null;

    /**
     * Error page HTML held softly so the garbage collector may drop it; onReceivedError re-reads
     * the asset whenever the reference has been cleared.
     */
    private static SoftReference<String> errorPageCache = new SoftReference<String>(null);

    /**
     * Shared across tabs; onPageStarted resets it to zero once the network is reachable again.
     */
    private static int retryCount = 0;

    /**
     * Global switch: while false, onUrlChecked and onTitleChecked do nothing for every instance.
     */
    public static boolean enabled = true;


    /**
     * Order of a normal load: URL_UN_REDIRECT, then ON_PAGE_STARTED, optionally URL_REDIRECTED,
     * then ON_PAGE_FINISHED.
     */
    private enum LoadState {
        URL_UN_REDIRECT, ON_PAGE_STARTED, URL_REDIRECTED, ON_PAGE_FINISHED

    }

    /**
     * Wires history-list events of the tab to infobar, refresh and toolbar updates, and takes the
     * engine's shared cookie manager for the later sync at full progress.
     */
    public BrowserWebViewClient(final MainController controller, final KTab tab) {
        this.mainController = controller;
        this.tab = tab;

        // A new history entry drops infobars tied to the current URL and clears the tab's sticky
        // flag. Moving within existing history re-checks the URL's security state, refreshes the
        // toolbar and marks the tab sticky.
        this.tab.setBackForwardClient(new EmptyBackForwardListClient() {
            @Override
            public void onHistoryItemAdded(IKWebHistoryItem item) {
                BrowserWebViewClient.this.tab.getActiveWebView().getInfobarContainer().dismissInfoBarsFor(BrowserWebViewClient.this.tab.getActiveWebView().getUrl());
                BrowserWebViewClient.this.tab.clearRefreshPending();
                BrowserWebViewClient.this.tab.setSticky(false);

            }

            @Override
            public void onHistoryIndexChanged(IKWebHistoryItem item, int index) {
                super.onHistoryIndexChanged(item, index);
                BrowserWebViewClient.this.tab.getSecurityState().checkUrl(BrowserWebViewClient.this.tab.getActiveWebView().getUrl());
                BrowserWebViewClient.this.mainController.updateToolBarState();
                BrowserWebViewClient.this.tab.setSticky(true);
            }
        });

        // Read once from the engine singleton; onProgressChanged syncs it on the data thread when
        // a page reaches 100.
        cookieManager = BrowserEngine.getInstance().getCoreEnv().getCookieManager();
    }

    /**
     * Replaces any earlier dialog reference. The OK listener forwards the typed credentials and
     * the cancel listener cancels the handler, so the handler gets one answer per dialog
     * interaction.
     */
    private void showHttpAuthDialog(final IKHttpAuthHandler handler, String host, String realm) {
        authDialog = new HttpAuthenticationDialog(mainController.getContext(), host, realm);
        authDialog.setOkListener(new HttpAuthenticationDialog.OkListener() {
            @Override
            public void onOk(String host, String realm, String username, String password) {
                handler.proceed(username, password);
                authDialog = null;
            }
        });

        authDialog.setCancelListener(new HttpAuthenticationDialog.CancelListener() {
            @Override
            public void onCancel() {
                handler.cancel();
                authDialog = null;
            }
        });
        authDialog.show();
    }

    /**
     * The message's obj must be a WebViewTransport, or the cast fails. A new tab is created
     * through the controller's command dispatch, and its tab is read back from the builder
     * straight away, so the dispatch must fill it in synchronously. The new tab's underlying
     * WebView is placed in the transport before the message is sent, so the engine opens the popup
     * inside that tab.
     */
    private void createWindowForTransport(boolean isDialog, IKCreateWindowParams createParams) {

        WebView.WebViewTransport transport = (WebView.WebViewTransport) createParams.getMessage().obj;
        KTabController.TabBuilder tabBuilder = new KTabController.TabBuilder().addFlags(-2147483640);

        mainController.dispatchCommand(8, tabBuilder);

        transport.setWebView(tabBuilder.getTab().getActiveWebView().getWebView());
        createParams.getMessage().sendToTarget();

    }

    @Override
    public View getVideoLoadingProgressView() {
        return mainController.getToolkitView();
    }

    /**
     * Returning true means this browser handled the URL; returning false lets the web view load
     * it. The checks run in a fixed order: media download first (even for a paused tab), then the
     * paused check, redirect marking, wtai links, store links, plain web schemes, and finally
     * Android intent resolution.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        BrowserLog.debug("KWebViewClientImpl", "shouldOverrideUrlLoading  url is: " + url);

        if (VideoDownloadUtils.downloadIfMedia(url, tab.getActiveWebView().getUrl(), tab.getActiveWebView().getSettings().getUserAgentString())) {
            return true;
        }

        if (tab.isPaused()) {
            return false;
        }

        // An override arriving after onPageStarted is a redirect; onPageStarted then skips
        // resetting the progress bar for the redirected load.
        if (loadState == LoadState.ON_PAGE_STARTED) {
            loadState = LoadState.URL_REDIRECTED;
        }

        if (url.startsWith("wtai://wp/")) {
            if (url.startsWith("wtai://wp/mc;")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_TEL + url.substring("wtai://wp/mc;".length())));
                mainController.getContext().startActivity(intent);
                return true;
            }

            if (url.startsWith("wtai://wp/sd;")) {
                return false;
            }

            if (url.startsWith("wtai://wp/ap;")) {
                return false;
            }
        }

        // Store links are opened outside the browser, and the result of that attempt decides
        // whether the web view still loads the URL.
        if (UrlUtils.isPlayStoreUrl(url)) {
            return UrlUtils.openInGooglePlay(mainController.getContext(), url);
        } else if (URL_PATTERN.matcher(url).matches()) {
            // When the user agent must change for this URL, the URL is reloaded with the new agent
            // and the original navigation is cancelled by returning true.
            if (UserAgentManager.getInstance().updateUserAgent(tab.getActiveWebView(), url)) {
                tab.getActiveWebView().loadUrlWithUserFlag(url, tab.getActiveWebView().getOriginalUrl(), true);
                return true;
            }

            if (urlLoadListener != null) {
                urlLoadListener.onUrlLoad(url);
            }
            return false;
        }

        Intent intent;
        try {
            // Handles "intent:" URIs and any other scheme. A URI that cannot be parsed is returned
            // to the web view rather than being consumed.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            BrowserLog.warn("KBrowser", "Bad URI " + url + ": " + ex.getMessage());
            return false;
        }

        // Read before the category, component and selector are changed below.
        String suri = intent.getDataString();

        // Try to look up an activity that can handle this Intent. If we
        // can't find one, try the market.
        if (mainController.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
            // No installed activity can take the intent. When it names a package, an app market
            // search for that package is tried. Either way true is returned, so the web view does
            // not try to load a scheme it cannot show.
            String pack = intent.getPackage();
            if (pack != null) {
                try {
                    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pack));
                    market.addCategory(Intent.CATEGORY_BROWSABLE);
                    mainController.getContext().startActivity(market);
                } catch (Exception e) {
                    BrowserLog.error("KWebViewClientImpl", "open market error " + e);
                }
            }
            return true;
        }

        // Requiring the BROWSABLE category and clearing component and selector makes Android pick
        // the target by action, data and category only, rather than by a component named in the
        // page's URI.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        // Streaming schemes go straight to a view intent built from the original URL.
        if (suri != null && (suri.startsWith("mms://") || suri.startsWith("rtsp://"))) {
            Uri uri = Uri.parse(url);
            Intent mediaPlayer = new Intent(Intent.ACTION_VIEW, uri);
            mainController.getContext().startActivity(mediaPlayer);
            return true;
        }

        // View intents for file, ftp, http or https data are left to the web view.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && (url.startsWith("file://") || url.startsWith("ftp://"))) {
            return false;
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction()) && (url.startsWith("http://") || url.startsWith("https://"))) {
            {
                return false;
            }
        }

        // If the controller does not start the intent, or starting it throws, false is returned
        // and the web view handles the URL.
        try {
            if (mainController.startIntentIfNeeded(intent, -1))
                return true;
        } catch (ActivityNotFoundException ex) {
        } catch (SecurityException ex) {
        }

        return false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BrowserLog.debug("KWebViewClientImpl", "onPageStarted  url is :" + url);

        // Cancels any ad-blocker toast still pending for this URL.
        if (mainController.getAdBlocker(1) != null) {
            ((PBAdBlocker) mainController.getAdBlocker(1)).cancelToast(url);
        }

        ScriptBindDispatcher.onPageStarted(tab.getActiveWebView());

        tab.setUseOriginalUrl(false);

        // On KitKat and above, market URLs that reach page start are handed to an app market
        // intent when the tab is in front. shouldInterceptRequest serves those same URLs as an
        // empty page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (UrlUtils.isMarketUrl(url) && !tab.isPaused()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    mainController.startIntentIfNeeded(intent, -1);
                } catch (ActivityNotFoundException ex) {
                    BrowserLog.warn("KWebViewClientImpl", "No app market installed on device");
                }
            }
        }

        // The tab's own container may be null; the web view's top and bottom containers are used
        // without a null check.
        InfoBarContainer container = tab.getInfoBarContainer();
        if (container != null) {
            container.dismissInfoBarsFor(url);
        }

        tab.getActiveWebView().getInfobarContainer().dismissInfoBarsFor(url);
        tab.getActiveWebView().getBottomInfobarContainer().dismissInfoBarsFor(url);

        // lastUrl is what injectReadyScript, onUrlChecked, onTitleChecked and onReceivedError
        // compare against.
        tab.setLastUrl(url);
        tab.setCacheMode(-1);
        tab.onPageStarted(url);
        // Shared retry counter: cleared only when a page starts while the network is reachable.
        if (retryCount != 0 && NetworkUtils.isNetworkAvailable(mainController.getContext())) {
            retryCount = 0;
        }

        boolean isLocalFile = !isLocalScheme(url);
        if (isLocalFile) {
            tab.setRestored(true);
        }

        if (popupRemover != null) {
            BrowserLog.debug("KWebViewClientImpl", "remove last popup:" + url);
            tab.getActiveWebView().removeCallbacks(popupRemover);
            popupRemover = null;
        }

        // Reset before any check so a level from the previous page does not carry over.
        tab.getSecurityState().resetSafeLevel();

        // A background tab only gets its security state checked; referrer, progress, title and
        // controller updates are skipped.
        if (tab.isPaused()) {

            tab.getSecurityState().checkUrl(url);

        } else {

            tab.setReferrer(url);
            onPageCommitted(url);
            // For a non-file load that is not a redirect, progress goes to (true, 0) and then
            // (false, 10) unless the tab is the home page, which gets (false, 0). A redirected
            // non-file load keeps its current bar. File URLs get (false, -1).
            if (loadState != LoadState.URL_REDIRECTED && isLocalFile) {
                tab.updateProgress(true, 0);
            }
            // Posts the loading placeholder title until onReceivedTitle or onPageFinished replaces
            // it.
            tab.notifyPageChanged(url, "__title_bar_loading__");
            // Cleared again by onUrlChecked and onTitleChecked once the live URL matches lastUrl.
            tab.setPendingPrompt(true);
            tab.setDirty(true);
            if (tab.isHomeOrLastHome()) {
                tab.updateProgress(false, 0);
            } else {
                if (isLocalFile) {
                    if (loadState != LoadState.URL_REDIRECTED) {
                        tab.updateProgress(false, 10);
                    }
                } else {
                    tab.updateProgress(false, -1);
                }
            }
            // Set after the progress logic so that only overrides arriving from now on count as
            // redirects.
            loadState = LoadState.ON_PAGE_STARTED;
            tab.setTranslateAvailable(false);
            if (null != tab) {
                tab.clearNavigating();
            }
            mainController.onPageStarted(tab, url, favicon);
        }

    }

    @Override
    public void onPageFinished(String url) {
        BrowserLog.debug("KWebViewClientImpl", "onPageFinished url is :  " + url);
        ScriptBindDispatcher.onPageFinished(tab.getActiveWebView());
        tab.clearRefreshPending();
        // Clears the dirty flag if the finished URL is the one that started.
        this.onTitleChecked(url);

        loadState = LoadState.ON_PAGE_FINISHED;

        KWebView view = tab.getActiveWebView();
        // Turns network images back on when the settings say images load automatically.
        if (view != null && view.getSettings() != null) {
            IKWebSettings settings = view.getSettings();
            if (settings.getLoadsImagesAutomatically()) {
                settings.setBlockNetworkImage(false);
            }
        }

        if (tab != null) {
            tab.setHasDocumentLoaded(true);
            // A page reached through history that can go back must not close the tab on exit.
            if (tab.isHistoryState() && tab.getActiveWebView().canGoBack()) {
                tab.setCloseOnExit(false);
            }
        }

        mainController.onTabPageChanged(tab);

        if (tab.isPaused()) {
            tab.setUseOriginalUrl(false);
        } else {

            tab.onPageFinished(url);

            if (tab != null) {
                tab.updateProgress(false, 100);
                tab.setSticky(false);
                String title = tab.getCurrentTitle();
                if (!TextUtils.isEmpty(title)) {
                    tab.notifyPageChanged(tab.getCurrentUrl(), title);
                }

            }
            // onPageStarted sets translate availability to false, so this block runs once per
            // finished page and either starts or stops translation.
            if (!tab.isTranslateAvailable()) {

                tab.setTranslateAvailable(true);

                if (tab.canTranslate()) {
                    tab.startTranslate("");
                } else {
                    tab.stopTranslate();
                }

            }
            // In private browsing a page with no title still gets its security state refreshed.
            if (TextUtils.isEmpty(view.getTitle()) && tab.isPrivateBrowsing()) {

                refreshNavigationState(url);
            }

            tab.setUseOriginalUrl(false);

            // The URL is read on the UI thread before posting, because the repository is then
            // scanned on the data thread. Each saved host that matches and has no icon yet posts
            // one icon-loading injection back to the UI thread.
            final String currentUrl = tab.getActiveWebView().getUrl();

            ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                @Override
                public void run() {

                    List<HostEntity> hosts = HostRepository.INSTANCE.getHosts();
                    String host = Uri.parse(currentUrl).getHost();

                    for (HostEntity hostEntity : hosts) {
                        if (hostEntity.host.equals(host) && !hostEntity.iconLoaded) {
                            ThreadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WebAppIconJavaInterface.injectLoadWebAppIcon(tab.getActiveWebView(), WebAppIconJavaInterface.RUN_AT_ADD_SHORTCUT);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLoadResource(String url) {

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

        BrowserLog.error("KWebViewClientImpl", "received error: errorCode=" + errorCode + ", description=\"" + description + "\", failingUrl=" + failingUrl);

        loadState = LoadState.URL_UN_REDIRECT;

        boolean networkIsAvailable = NetworkUtils.isNetworkAvailable(mainController.getContext())
                && tab != null
                && tab.getActiveWebView().getProgress() > 10;

        if ((failingUrl == null || failingUrl.equals(tab.getLastUrl())) && !networkIsAvailable) {

            // The cached HTML is reused while the soft reference holds. If the asset cannot be
            // read, no page is loaded, but the flags and controller updates below still run.
            String pageText = errorPageCache.get();
            if (pageText == null) {
                pageText = AssetsUtil.readAssetFile(mainController.getContext(), "error.html", "UTF-8");
                errorPageCache = new SoftReference<String>(pageText);
            }
            if (pageText != null) {
                String baseUrl;
                if (failingUrl == null) {
                    baseUrl = tab.getCurrentUrl();
                } else {
                    baseUrl = failingUrl;
                }
                // Uses the failing URL as both base and history URL, so the address and any reload
                // point at the page that failed rather than at data content.
                tab.getActiveWebView().loadDataWithBaseUrl(baseUrl, pageText, "text/html", "UTF-8", baseUrl);
            }

            tab.getSecurityState().clearFlags();

            mainController.onUrlLoaded(failingUrl);

            // Only a foreground tab drops its infobar and stops loading.
            if (!tab.isPaused()) {

                tab.removeInfoBar();

                mainController.stopLoading();
            }

        }
    }

    @Override
    public void onFormResubmission(Message dontResend, Message resend) {
        if (tab.isPaused()) {
            dontResend.sendToTarget();
        } else {

            if (pendingMessage != null) {

                // Note that we really shouldn't be showing this dialog if we
                // already have a message pending.

                BrowserLog.warn("KWebViewClientImpl", "onFormResubmission should not be called again " + "while dialog is still up");

                dontResend.sendToTarget();
                return;
            }
            pendingMessage = dontResend;
            pendingResendMessage = resend;

            // The shared dialog handler is notified, and this method also shows its own dialog for
            // the user's choice.
            WebDialogHandler.getInstance().handleDialog(
                    WebDialogHandler.DialogType.FORM_RESUBMISSION,
                    new WebDialogHandler.DialogRequest(dontResend, resend));

            Activity activity = mainController.getActivity();
            SmartDialog smartDialog = new SmartDialog(activity);
            smartDialog.setupDialogNoSubtitle(1, activity.getString(R.string.cj),
                    null, new String[] { activity.getString(R.string.oa), activity.getString(R.string.ct) });
            smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
                @Override
                public void onDialogClosed(int whichButton, boolean[] params) {
                    // Button 0 resends and any other button declines. Each path sends one message
                    // and clears both fields, so a later cancel event finds nothing to send.
                    if (whichButton == 0) {

                        if (pendingResendMessage != null) {
                            pendingResendMessage.sendToTarget();
                            pendingResendMessage = null;
                            pendingMessage = null;
                        }
                    } else {

                        if (pendingMessage != null) {

                            pendingMessage.sendToTarget();

                            pendingResendMessage = null;
                            pendingMessage = null;
                        }
                    }
                }
            });
            // Dismissing the dialog without a button counts as declining.
            smartDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (pendingMessage != null) {
                        pendingMessage.sendToTarget();

                        pendingResendMessage = null;
                        pendingMessage = null;
                    }
                }
            });
            smartDialog.show();

        }

    }

    public static String extractHost(String url) {
        if (url != null && url.length() > 0) {
            int index = url.indexOf("://");
            if (index >= 0) {
                String rest = url.substring(index + 3);
                if (!TextUtils.isEmpty(rest)) {
                    index = rest.indexOf('/');
                    if (index <= 0) {
                        url = rest.substring(0);
                    } else {
                        url = rest.substring(0, index);
                    }
                }
            }
        }
        return url;
    }

    @Override
    public void doUpdateVisitedHistory(String url, boolean isReload) {
        BrowserLog.debug("KWebViewClientImpl", "doUpdateVisitedHistory" + url + isReload);

        // A URL is reported only while reporting is enabled, it differs from the last reported URL
        // and it is non-null. Any call that does not report turns the enabled setting back on, so
        // after reporting has been switched off, the next history update re-enables it without
        // reporting.
        if (SettingsModel.getInstance().isWebViewUrlEnabled()
                && !TextUtils.equals(url, SettingsModel.getInstance().getWebViewUrl())
                && BrowserConfig.isUrlReportEnabled()
                && url != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("action", "3");
            map.put("url", extractHost(url));
            map.put("version", "2");
            ReportHelper.reportEvent("cmbrowser_url", map);
            SettingsModel.getInstance().setWebViewUrl(url);
        } else {
            SettingsModel.getInstance().setWebViewUrlEnabled(true);
        }

        // A committed navigation ends any redirect sequence.
        loadState = LoadState.URL_UN_REDIRECT;
        tab.clearRefreshPending();
        tab.notifyHomeRedirect(url);
        injectReadyScript();
        this.onUrlChecked(url, false);

        if (SettingsModel.getInstance().isNightMode()) {
            NightModeInjector.getInstance().applyNightMode(tab.getActiveWebView(), true, false);
        }

        refreshNavigationState(url);

        mainController.onUrlChanged(url);

        if (tab.isPrivateBrowsing() || UrlSafety.isRisky(url)) {
            return;
        }

        // Picks which host goes into visit history. With the same host before and after, the new
        // host is stored with the flag set to !userEnter. When a navigation the user typed ends on
        // another host, the original host is stored with false; otherwise the new host is stored
        // with true. For example, typing "a.com" and landing on "m.a.com" records "a.com" with
        // false. Hot sites are always treated as not typed.
        String originalUrl = tab.getActiveWebView().getOriginalUrl();
        String host = UrlData.extractHost(originalUrl);
        if (host == null)
            return;

        boolean userEnter = tab.getActiveWebView().getUserEnter();
        if (UrlData.isHotSite(url))
            userEnter = false;

        String newHost = UrlData.extractHost(url);
        if (host.equals(newHost)) {
            BookmarksContract.updateVisitedHistory(mainController.getContext().getContentResolver(), newHost, "", !userEnter);

            BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().retainIconForPageUrl(newHost);
        } else {
            if (userEnter) {
                BookmarksContract.updateVisitedHistory(mainController.getContext().getContentResolver(), host, "", userEnter ? false : true);
                BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().retainIconForPageUrl(host);

            } else {
                BookmarksContract.updateVisitedHistory(mainController.getContext().getContentResolver(), newHost, "", userEnter ? false : true);
                BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().retainIconForPageUrl(newHost);
            }

        }

    }

    @Override
    public void onProceededAfterSslError(SslError error) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {

        // While translation is enabled, requests whose URL ends in the translate script or image
        // path are served from the app's assets. An image that cannot be opened yields null, so
        // the network request goes ahead.
        if (tab.isTranslateEnabled()) {

            if (url.endsWith("liebiao/cmcm/translate.js")) {
                String script = AssetsUtil.readAssetFile(tab.getActiveWebView().getContext(),
                        "translate.js", "UTF-8");
                return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(
                        script.getBytes()));
            } else if (url.endsWith("liebiao/cmcm/translate.png")) {
                try {
                    return new WebResourceResponse("image/png", null, tab.getActiveWebView()
                            .getContext().getResources().getAssets().open("translate.png"));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("KWebViewClientImpl",
                            "liebiao/cmcm/translate.png request error");
                    return null;
                }
            }

        }

        BrowserLog.verbose("KWebViewClientImpl", "shouldInterceptRequest  url is :" + url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (UrlUtils.isMarketUrl(url)) {
                ByteArrayInputStream bais = new ByteArrayInputStream(new byte[0]);
                return new WebResourceResponse("text/html", "utf-8", bais);
            }
        }

        // Blocking decisions use the page URL from the ad blocker's state, or the request URL
        // itself when that is empty. Any exception in matching is logged and the request is
        // allowed.
        if (mainController.isAdBlockEnabled() && !UrlSafety.isBlankPage(url)) {
            try {
                String urlQuery = Uri.parse(url).getQuery();

                PageBlockState pageBlockState = tab.getActiveWebView().getWebView().getAdblockerState();
                String pageURL = pageBlockState.url;

                if (TextUtils.isEmpty(pageURL)) {
                    pageURL = url;
                }

                boolean blockRequest = mainController.getAdBlocker(1) != null &&
                        (((PBAdBlocker) mainController.getAdBlocker(1)).shouldBlockRequest(url, urlQuery, pageURL, null, pageBlockState));


                if (blockRequest) {
                    DebugLog.logToConsole("KWebViewClientImpl", "Url= " + url + " is blocked.");
                    // Empty MIME type and encoding with null data give the engine an empty
                    // response in place of the blocked resource.
                    return new WebResourceResponse("", "", null);
                }
            } catch (Exception ex) {
                DebugLog.log("KWebViewClientImpl", "Match url fail, exception= " + ex);
            }

        }
        return null;
    }

    @Override
    public void onScaleChanged(float oldScale, float newScale) {

    }

    @Override
    public void onTooManyRedirects(final Message cancelMsg, final Message continueMsg) {

        final String title = mainController.getContext().getResources().getString(R.string.ck);
        final String msg = mainController.getContext().getResources().getString(R.string.ci);
        final String positiveButton = mainController.getContext().getResources().getString(R.string.oa);
        final String negativeButton = mainController.getContext().getResources().getString(R.string.ct);

        SmartDialog mDialog = new SmartDialog(mainController.getContext());
        mDialog.setupDialog(1, title, msg, null, new String[] {
                positiveButton, negativeButton
        });
        mDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int whichButton, boolean[] params) {
                if (whichButton == 0) {
                    continueMsg.sendToTarget();
                } else if (1 == whichButton) {
                    cancelMsg.sendToTarget();
                } else if (5 == whichButton) {
                    cancelMsg.sendToTarget();
                }
            }
        });
        mDialog.show();

    }

    @Override
    public void onProgressChanged(int newProgress) {

        if (tab != null) {
            tab.updateProgress(false, newProgress);
        }

        if (newProgress == 100) {

            ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                @Override
                public void run() {
                    cookieManager.sync();
                }
            });
            tab.setCacheMode(-1);
        }
        mainController.updateToolBarState();
        if (newProgress >= 50) {
            injectReadyScript();
        }
        if (newProgress >= 20) {
            this.onUrlChecked(null, false);
        }
        if (newProgress >= 90) {
            this.onTitleChecked(null);
        }
    }


    @Override
    public void onReceivedTitle(String title) {
        if (tab.getActiveWebView() == null) {
            return;
        }
        BrowserLog.debug("KWebViewClientImpl", "onReceivedTitle:" + title);
        String url = tab.getActiveWebView().getUrl();

        tab.notifyPageChanged(url, title);
        tab.setNavigating(true);

        mainController.updateTitle(url, title);

        if (SettingsModel.getInstance().isNightMode()) {
            NightModeInjector.getInstance().applyNightMode(tab.getActiveWebView(), true, false);
            tab.getActiveWebView().getWebView().setBackgroundColor(Color.parseColor("#000000"));
        } else {
            tab.getActiveWebView().getWebView().setBackgroundColor(Color.WHITE);
            NightModeInjector.getInstance().applyNightMode(tab.getActiveWebView(), false, true);
        }

        // Hide the cover overlay on this site.
        if (!TextUtils.isEmpty(url) && url.contains("www.managertoday.com.tw")) {
            tab.getActiveWebView().evaluateJavascript("try {$(\"#incover-layout0\").hide()}catch(e){}", true);
        }

        injectReadyScript();
        mainController.onSearchChanged(url, title);
        this.onUrlChecked(url, true);

    }

    @Override
    public void onReceivedFavicon(Bitmap icon) {
        BrowserLog.debug("KWebViewClientImpl", "onReceivedIcon");
        if (icon != null) {
            mainController.updateThumbnail(tab.getActiveWebView().getUrl(), icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(String url, boolean precomposed) {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mainController.showCustomView(view, true, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, callback);

        Intent fullscreenIntent = new Intent();
        fullscreenIntent.setAction("event_fullscreen_detected");
        KApplication.getInstance().sendBroadcast(fullscreenIntent);
    }

    @Override
    public void onShowCustomViewWithOrientation(View view, int orientation, WebChromeClient.CustomViewCallback callback) {
        mainController.showCustomView(view, false, orientation, callback);

    }

    @Override
    public void onHideCustomView() {
        // Posting with zero delay runs the hide after the current engine callback has returned
        // rather than inside it.
        ThreadUtils.postOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mainController .hideCustomView();
            }
        }, 0);
    }

    /**
     * Returns true when the popup's target has already been dealt with, so onCreateNewWindow
     * creates no window. Below KitKat it returns false. Email links open a mailto intent. Because
     * && binds tighter than ||, the handling below runs either for a link with a non-empty URL or
     * whenever the tab's safe level is neither a whitelist type nor 2.
     */
    private boolean handleHitTest(WebView view) {
        if (!DeviceUtils.isKitKatOrAbove()) {
            return false;
        }

        WebView.HitTestResult result = view.getHitTestResult();

        if (result != null) {
            if (result.getType() == WebView.HitTestResult.EMAIL_TYPE) {
                String url = result.getExtra();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + url));

                return mainController.startIntentIfNeeded(intent, -1);
            }

            String url = result.getExtra();

            if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE && !TextUtils.isEmpty(url)
                    || (!SafeService.isWhitelistType(tab.getSecurityState().getSafeLevel()) && tab.getSecurityState().getSafeLevel() != 2)) {
                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                        && VideoDownloadUtils.downloadIfMedia(url, view.getUrl(), view.getSettings().getUserAgentString())) {
                    return true;
                }

                // Links to the listed social hosts go back to the normal popup path.
                if (isSocialHost(url)) {
                    return false;
                }

                if (UrlUtils.isPlayStoreUrl(url) && UrlUtils.openInGooglePlay(mainController.getContext(), url)) {
                    return true;
                }

                // A target that begins with the page's own URL or original URL is left to the
                // page.
                if (!TextUtils.isEmpty(url) && (url.startsWith(view.getOriginalUrl()) || url.startsWith(view.getUrl()))) {
                    return false;
                }

                // Any other target opens in a new tab and the popup itself is suppressed.
                mainController.openUrlTab(url, 0, 0, 8, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateNewWindow(WebView v, final boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (tab.isPaused()) {

            return false;
        }

        if (handleHitTest(v)) {
            return false;
        }

        if (mainController.getTabController().getTabCount() >= 100) {
            final String title = mainController.getContext().getResources().getString(R.string.wp);
            final String msg = mainController.getContext().getResources().getString(R.string.wo);
            final String positiveButton = mainController.getContext().getResources().getString(R.string.oa);
            SmartDialog mDialog = new SmartDialog(mainController.getContext());
            mDialog.setupDialog(0, title, msg, null, new String[] {
                    positiveButton
            });
            mDialog.show();
            return false;
        }

        final WebCreateWindowParams params = new WebCreateWindowParams(v, resultMsg);
        if (isUserGesture) {
            createWindowForTransport(isDialog, params);
            return true;
        }

        if (!SettingsModel.getInstance().isBlockPopupWindows()) {

            String title = mainController.getContext().getResources().getString(R.string.be);
            final String msg = mainController.getContext().getResources().getString(R.string.pu);
            final String positiveButton = mainController.getContext().getResources().getString(R.string.ap);
            final String negativeButton = mainController.getContext().getResources().getString(R.string.bg);

            SmartDialog mDialog = new SmartDialog(mainController.getContext());
            mDialog.setupDialog(1, title, msg, null, new String[] {
                    positiveButton, negativeButton
            });
            mDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
                @Override
                public void onDialogClosed(int whichButton, boolean[] checkedStates) {
                    if (whichButton == 0) {
                        createWindowForTransport(isDialog, params);
                    }
                }
            });
            mDialog.show();
            return true;
        }

        return false;
    }

    @Override
    public void onRequestFocus() {

        if (mainController == null || mainController.getTabController() == null) {
            return;
        }

        int index = mainController.getTabController().getTabIndex(tab);
        if (tab != null && tab.isPaused() && index != -1) {
            mainController.switchTab(index);
        }
    }

    @Override
    public void onCloseWindow() {

        int index = mainController.getTabController().getTabIndex(tab);
        if (mainController.getTabController().getTabCount() > 1) {
            mainController.getTabController().closeTabAt(index);
        } else {

            if (tab != null) {
                tab.clearRefreshPending();
                tab.setHasDocumentLoaded(false);
            }

            mainController.getTabController().closeTabAt(index);
            mainController.refreshTab(tab);

        }

    }

    @Override
    public boolean onJsAlert(String url, String message, final JsResult result) {
        WebDialogHandler.DialogRequest request = new WebDialogHandler.DialogRequest(url, message, null, result);
        return WebDialogHandler.getInstance().handleDialog(WebDialogHandler.DialogType.JS_ALERT, request);
    }

    @Override
    public boolean onJsConfirm(String url, String message, final JsResult result) {
        WebDialogHandler.DialogRequest request = new WebDialogHandler.DialogRequest(url, message, null, result);
        return WebDialogHandler.getInstance().handleDialog(WebDialogHandler.DialogType.JS_CONFIRM, request);
    }

    @Override
    public boolean onJsPrompt(String url, String message, String defaultVal, final JsPromptResult result) {

        // Prompts carrying this marker come from the injected ready script.
        if ("3.1415926535".equals(defaultVal)) {
            tab.handleJsPrompt(message, result);
            return true;
        }

        WebDialogHandler.DialogRequest dialogRequest = new WebDialogHandler.DialogRequest(url, message, defaultVal, result);

        if (WebDialogHandler.getInstance().handleDialog(WebDialogHandler.DialogType.JS_PROMPT, dialogRequest))
            return true;

        return false;

    }

    @Override
    public boolean onJsBeforeUnload(String url, String message, final JsResult result) {
        if (tab.getActiveWebView().canGoBack()) {

            final String title = String.format(mainController.getContext().getString(R.string.mt), message);

            final String positiveButton = mainController.getContext().getResources().getString(R.string.oa);
            final String negativeButton = mainController.getContext().getResources().getString(R.string.ct);

            SmartDialog mDialog = new SmartDialog(mainController.getContext());
            mDialog.setupDialogNoSubtitle(1, title, null, new String[] {
                    positiveButton, negativeButton
            });
            mDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
                @Override
                public void onDialogClosed(int whichButton, boolean[] params) {
                    if (whichButton == 0) {
                        result.confirm();
                    } else if (1 == whichButton) {
                        result.cancel();
                    }
                }
            });
            mDialog.show();
        } else {
            result.confirm();
        }
        return true;
    }

    @Override
    public void onReceivedLoginRequest(String realm, String account, String args) {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    @Override
    public boolean onJsTimeout() {
        return false;
    }

    @Override
    public boolean shouldOverrideKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onReceivedHttpAuthRequest(final IKHttpAuthHandler handler, final String host, final String realm) {

        String[] up = null;

        if (mainController.getTabController().getCurrentWebView() != null) {
            up = mainController.getTabController().getCurrentWebView().getHttpAuthUsernamePassword(host, realm);
        }

        String username = null;
        String password = null;

        if (up != null && up.length == 2) {
            username = up[0];
            password = up[1];
        }

        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {

            WebDialogHandler.DialogRequest request = new WebDialogHandler.DialogRequest(handler, host, realm);
            WebDialogHandler.getInstance().handleDialog(WebDialogHandler.DialogType.HTTP_AUTH, request);

            showHttpAuthDialog(handler, host, realm);
        }

    }

    @Override
    public void onUnhandledKeyEvent(KeyEvent event) {
        if (!tab.isPaused()) {
            if (tab.getActiveWebView() == mainController.getTabController().getActiveWebView()) {
                if (event.getKeyCode() == 0) {
                    mainController.onKeyDown(event.getKeyCode(), event);
                } else {
                    mainController.onKeyUp(event.getKeyCode(), event);
                }
            }
        }
    };

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {

    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {

        if (tab.isPaused()) {
            uploadMessage.onReceiveValue(null);
            return;
        }

        LockedFileIo.openFileChooser(mainController.getActivity(), uploadMessage, acceptType, capture);
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (tab.isPaused()) {
            filePathCallback.onReceiveValue(null);
            return;
        }

        LockedFileIo.openFileChooserWithParams(mainController.getActivity(), filePathCallback, fileChooserParams);

    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback
            callback) {

        if (!BrowserActivity.getInstance().hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionReport.setSource((byte) 1);
            BrowserActivity.getInstance().requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    new CustomActivity.PermissionGranLister() {
                        @Override
                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                CommonPrefs.getInstance(BrowserActivity.getInstance()).setLocationPermissionGranted(true);
                                showGeolocationPrompt(origin, callback);
                            } else {
                                callback.invoke(origin, false, true);
                                Toast.makeText(BrowserActivity.getInstance(), R.string.n1, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            showGeolocationPrompt(origin, callback);
        }
    }

    /**
     * The infobar goes to the top container when it is a security-site tip and to the bottom
     * container otherwise. A null infobar is skipped.
     */
    private void showGeolocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        WebDialogHandler.DialogRequest request = new WebDialogHandler.DialogRequest(origin, callback);
        WebDialogHandler.getInstance().handleDialog(WebDialogHandler.DialogType.GEO_LOCATION, request);

        InfoBar infoBar = new GeolocationHandler(callback, origin, mainController.getContext(), PreloadWebViewManager.getInstance()).getInfoBar();
        if (null != infoBar) {
            if (infoBar.getType() == InfoBar.TipType.SecuritySiteTip) {
                tab.getActiveWebView().getInfobarContainer().addInfoBar(infoBar);
            } else {
                tab.getActiveWebView().getBottomInfobarContainer().addInfoBar(infoBar);
            }
        }
    }

    @Override
    public void setInstallableWebApp() {

    }

    @Override
    public void setupAutoFill(Message msg) {

    }

    /**
     * Runs only for a non-empty URL on a foreground tab marked restored, and only when the live
     * URL equals lastUrl. Clearing the restored flag afterwards stops further injections until
     * onPageStarted marks the tab restored again.
     */
    private void injectReadyScript() {
        final String url = tab.getActiveWebView().getUrl();

        if (!TextUtils.isEmpty(url) && !tab.isPaused() && tab.isRestored()) {
            String lastUrl = tab.getLastUrl();
            if (url.equals(lastUrl)) {

                // The script calls captureReady either at once, if the document is already
                // interactive or complete, or on DOMContentLoaded. If the injected object is
                // missing and no native bridge exists, it falls back to a prompt carrying the
                // marker that onJsPrompt intercepts; with a native bridge that branch is an empty
                // statement.
                final String jesion = "javascript:"
                        + "var jesion = {\"class_name\": \"com.drarivik.browser.KInjectionJavaScriptObject\", "
                        + "\"params\": {" + "\"function_name\": \"captureReady\"," + "}, \"sync\": false}; "
                        + "function __javaReady___() { "
                        + "  if (\"undefined\" === typeof(__injectionJavaScriptObject___))"
                        + (JsBridge.nativeSupported ? ";" : " prompt(JSON.stringify(jesion), \"3.1415926535\");") + "   else  "
                        + "    __injectionJavaScriptObject___.captureReady();" + " }"
                        + " function __contentReady___() { "
                        + "  __javaReady___();"
                        + "   document.removeEventListener(\"DOMContentLoaded\", __contentReady___, false);"
                        + " }; function __setReady___() { "
                        + " if (document.readyState === \"loading\" || document.readyState === \"uninitialized\") { "
                        + "   document.addEventListener(\"DOMContentLoaded\", __contentReady___, false); "
                        + " } else if (document.readyState === \"interactive\" || document.readyState === \"complete\") { "
                        + "   __javaReady___(); " + " }; " + " } " + " __setReady___();";

                tab.getActiveWebView().loadUrl(jesion);
                tab.setRestored(false);
            }
        }
    }

    private void onPageCommitted(String url) {

    }

    /**
     * Prefers the web view's current URL over the argument. Feedback URLs clear security flags and
     * refresh the icon before the URL is checked.
     */
    private void refreshNavigationState(String url) {
        String refreshUrl = (tab.getActiveWebView().getUrl() != null) ? tab.getActiveWebView().getUrl() : url;

        if (UrlSafety.isFeedbackUrl(refreshUrl)) {
            tab.getSecurityState().clearFlags();
            mainController.updateSecurityIcon();
        }

        tab.getSecurityState().checkUrl(refreshUrl);
    }

    private boolean isLocalScheme(String url) {
        String scheme = Uri.parse(url).getScheme();
        for (String localScheme : LOCAL_SCHEMES) {
            if (localScheme.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null URL means the web view's current one. The ready script is injected and the
     * pending-prompt flag is cleared only when that URL equals lastUrl.
     */
    public void onUrlChecked(String url, boolean reload) {
        if (enabled) {

            if (url == null) {
                url = tab.getActiveWebView().getUrl();
            }

            String lastUrl = tab.getLastUrl();
            if (tab.isPendingPrompt() && !TextUtils.isEmpty(url) && url.equals(lastUrl)) {
                injectReadyScript();
                tab.setPendingPrompt(false);
            }
        }
    }

    /**
     * A null URL means the web view's current one; the dirty flag is cleared only when that URL
     * equals lastUrl.
     */
    public void onTitleChecked(String url) {
        if (enabled) {
            if (url == null) {
                url = tab.getActiveWebView().getUrl();
            }
            String lastUrl = tab.getLastUrl();
            if (tab.isDirty() && !TextUtils.isEmpty(url) && url.equals(lastUrl)) {
                tab.setDirty(false);
            }
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setUrlLoadListener(KWebView.UrlLoadListener urlLoadListener) {
        this.urlLoadListener = urlLoadListener;
    }

    /**
     * Empty URLs and the video case from VideoDownloadUtils return false before the set is built.
     * The parsed host must equal an entry exactly, so a subdomain not listed does not match. A URL
     * that fails to parse returns false.
     */
    private boolean isSocialHost(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (VideoDownloadUtils.isTumblrVideo(tab.getCurrentUrl(),url)) {
            return false;
        }
        if (null == SOCIAL_HOSTS) {
            SOCIAL_HOSTS = new HashSet<String>();
            SOCIAL_HOSTS.add("www.facebook.com");
            SOCIAL_HOSTS.add("twitter.com");
            SOCIAL_HOSTS.add("www.tumblr.com");
        }

        WebAddress address;
        try {
            address = new WebAddress(url);
            return SOCIAL_HOSTS.contains(address.getHost());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
}
