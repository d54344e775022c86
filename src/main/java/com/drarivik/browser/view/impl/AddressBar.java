/*
 * A FrameLayout address bar that shows the current tab's title or host, a security icon, a search
 * button and a per-tab download button, and restyles itself from tab-controller callbacks.
 * onUrlChanged, onProgressChanged and onPageStateChanged update the stored title, URL, security
 * result and search mode, and each path ends in applyBarStyle, which sets the backgrounds, text
 * colour, text offset and search image together. setPageType switches between home page and web
 * page and can animate the icon and text through one shared ValueAnimator fed by AnimValues and
 * AnimUpdater. Download state lives in a per-tab map that registerTab and setDownloadSettings fill
 * and updateDownloadTip reads. Night mode arrives through NotificationService while the view is
 * attached, and initViews must run from onFinishInflate before any other method touches the child
 * views.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.browser.AddressBarScrollController;
import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.KTabController.IKTabStateChangedListener;
import com.drarivik.browser.MainController;
import com.drarivik.browser.MainController.PageType;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.content.widget.infobar.AdBlockInfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarDismissedListener;
import com.drarivik.browser.content.widget.infobar.SecuritySiteInfoBar;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.data_manage.provider.trending_searches.HotWordsLoader;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchItem;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.ReportEvents;
import com.drarivik.browser.report.SearchContentReport;
import com.drarivik.browser.report.SearchReport;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.style.AddressBarStyle;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.NullLogger;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.AddressBarTipsPopup;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.DownloadManagerCheck;
import com.drarivik.download_refactor.Request;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.chromium.base.ThreadUtils;

/**
 * Each tab callback is first passed to the listeners list and then handled by this bar.
 */
public class AddressBar extends FrameLayout implements View.OnClickListener,
        IKTabStateChangedListener, InfoBarDismissedListener,
        com.drarivik.browser.service.NotificationService.Listener {

    /**
     * Stays null until ensureSecurityStub inflates the stub, so most methods check it before use.
     */
    ImageView securityIcon;

    // Download state per tab
    private Map<KTab, DownloadInfo> tabDownloadInfos = new HashMap<KTab, DownloadInfo>();

    /**
     * Last safe type passed to setSecurityIcon, or -1 after hideSecurityIcon. The SafeService
     * predicates sort it to choose the icon and bar style, and it is also sent with the address
     * popup and the security info bar.
     */
    private int securityResult;
    /**
     * Start and end values of the running transition. AnimUpdater reads them on every frame.
     */
    private AnimValues animValues;
    /**
     * Runs a 0 to 1 fraction for both the in and the out transition. Each starter removes all
     * listeners before adding its own, so only the latest transition's handlers fire.
     */
    private ValueAnimator progressAnimator;
    private AnimUpdater animUpdater;
    private MainController mainController;

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    private TextView addressText;

    private View slideView;
    AnimatorSet slideHintAnimator;

    private View backgroundView;

    private ImageView searchButton;
    private LinearLayout downloadLayout;
    private ImageView downloadButton;
    private View innerBackgroundView;

    private KTabController tabController;

    private Context context;

    /**
     * Set when setPageType cancels a running transition, which can leave the text offset partway.
     * setDisplayUrl later uses it to snap the text back to the icon margin.
     */
    private boolean wasAnimating = false;
    private boolean isPrivate;
    private boolean isNightMode;
    private View securityStub = null;
    private PageType pageType = PageType.None;
    /**
     * Starts true, so the ad-block, warning and danger icons are skipped until an in or out
     * transition's end handler clears the flag. The safe icon is not gated by it.
     */
    private boolean securityAnimating = true;
    private List<IKTabStateChangedListener> listeners =
            new ArrayList<IKTabStateChangedListener>();

    /**
     * Selects image variant 7 or 8 of the search button in AddressBarStyle, and which command a
     * tap on that button dispatches.
     */
    private boolean searchMode = false;

    /**
     * True when the last URL seen by onUrlChanged was https. Safe results show the lock only in
     * that case, and taps on the icon are ignored for secure, safe pages.
     */
    private boolean isSecure = false;

    /**
     * Holds the host from setDisplayUrl, "about:blank" when that call got null, or the argument of
     * setDisplayTitle.
     */
    private String url;

    /**
     * Holds the page title, the loading marker, or the default string resource set by
     * onUrlChanged.
     */
    private String title;

    /**
     * Popup anchored to this bar. It is created in the constructor, so it exists before inflation
     * finishes.
     */
    private AddressBarTipsPopup downloadTip = null;


    /**
     * The ordinal is sent as "trigger_point" by showAddressPopup, so reordering these constants
     * changes the reported value.
     */
    public enum ClickSource {
        CLICK_ADDRESS_BAR,
        SLIDEUP_HOME_KEY,
        CLICK_WIDGET,
    }


    public AddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        downloadTip = new AddressBarTipsPopup(AddressBar.this);
    }

    /**
     * The order matters here. The animator and its values are created first, and the text,
     * background and search views must be found before refreshBarStyle and setIsPrivateBrowsing
     * apply a style to them.
     */
    private void initViews() {
        animValues = new AnimValues();
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        innerBackgroundView=findViewById(R.id.bx);
        addressText = (TextView) findViewById(R.id.bl);

        addressText.setOnClickListener(this);
        backgroundView = findViewById(R.id.gs);

        searchButton = (ImageView) findViewById(R.id.yh);
        searchButton.setOnClickListener(this);
        downloadLayout = (LinearLayout) findViewById(R.id.bi);
        downloadButton = (ImageView) findViewById(R.id.bj);

        // Night mode is read only once here. Later changes come through notify.
        isNightMode = SettingsModel.getInstance().isNightMode();

        refreshBarStyle();

        setIsPrivateBrowsing(SettingsModel.getInstance().isIncognitoMode());
        // The slide view is found last. Only startSlideHint uses it.
        slideView = findViewById(R.id.bt);
    }

    public boolean isDownloadLayoutVisible() {
        return downloadLayout.getVisibility() == View.VISIBLE;
    }

    public void setAddressBarDownloadLayoutVisibility(int visibility) {
        downloadLayout.setVisibility(visibility);
    }

    /**
     * Picks the download icon for the current tab. It returns early when the button is hidden. The
     * button counts as downloadable unless the current tab's map entry says otherwise. A
     * downloadable tab shows k7 in every mode. A non-downloadable tab shows k9 in night or
     * incognito mode and k8 otherwise.
     */
    public void setAddressBarDownloadButtonNightMode(boolean nightMode) {
        if (downloadButton == null
                || downloadButton.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean downloadable = true;

        // This expects BrowserActivity to have a live instance. A missing controller only leaves
        // the icon as downloadable.
        MainController controller = BrowserActivity.getInstance().getController();
        if (controller != null) {
            KTab currentTab = controller.getTabController().getCurrentTab();
            DownloadInfo downloadInfo = tabDownloadInfos.get(currentTab);
            if (downloadInfo != null) {
                downloadable = downloadInfo.isDownloadable();
            }
        }

        if (nightMode || SettingsModel.getInstance().isIncognitoMode()) {
            if (downloadable) {
                downloadButton.setImageResource(R.drawable.k7);
            } else {
                downloadButton.setImageResource(R.drawable.k9);
            }
        } else {
            if (downloadable) {
                downloadButton.setImageResource(R.drawable.k7);
            } else {
                downloadButton.setImageResource(R.drawable.k8);
            }
        }
    }

    /**
     * Runs once the layout's children exist, so the findViewById calls in initViews succeed.
     */
    @Override
    protected void onFinishInflate() {
        initViews();
    }

    private void applySecurityBg() {
        setSecurityBg(securityResult);
    }

    /**
     * Inflates the security stub on the first call only. Later calls do nothing because
     * securityStub stays set. If inflation throws, the error is logged and the process is killed.
     * After inflating, the icon gets this click listener and the bar style is reapplied so the
     * text offset matches the new icon.
     */
    private void ensureSecurityStub() {
        if (securityStub == null) {
            try {
                ViewStub s = (ViewStub) this.findViewById(R.id.gd);
                securityStub = s.inflate();
            } catch (Exception ex) {
                DebugLog.log("initAddressWebStub", ex.toString());
                Process.killProcess(Process.myPid());
            }
            securityIcon = (ImageView) securityStub
                    .findViewById(R.id.kd);

            securityIcon.setOnClickListener(this);
            setSecurityBg(securityResult);
        }
    }

    /**
     * A running transition is cancelled first and wasAnimating is set. The switch compares the new
     * type with the previous this.pageType, which is stored only at the end. For example,
     * setPageType(HomePage, true) after WebPage hides the icon, resets the text offset and runs
     * animateSecurityOut. Only HomePage to WebPage and WebPage to HomePage transitions animate.
     */
    public void setPageType(PageType pageType, boolean transition) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            wasAnimating = true;
        }


        switch (pageType) {
            case None:
                break;
            case HomePage:
                // On the home page the whole bar is hidden until some tab has loaded.
                if (mainController != null) {
                    if (!mainController.hasLoadedTab())
                        setVisibility(View.GONE);
                }
                hideSecurityIcon();
                addressText.setTranslationX(0);
                if (transition) {
                    switch (this.pageType) {
                        case WebPage:
                            animateSecurityOut();
                            break;
                    }
                }
                break;
            case WebPage:
                setVisibility(View.VISIBLE);
                // With a transition from the home page, the icon slides in. Without a transition,
                // the stub is inflated right away so later setSecurityIcon calls have an icon to
                // show.
                if (transition) {
                    switch (this.pageType) {
                        case HomePage:
                            animateSecurityIn();
                            break;
                    }
                } else {
                    addressText.setTranslationX(0);
                    ensureSecurityStub();
                }

                break;
        }
        this.pageType = pageType;
    }

    /**
     * Slides the icon from -a5 to 0 and fades in the search button over 266 ms while the text
     * moves right. The text target is the icon's left margin plus a3 when the icon is visible, the
     * bare margin when it is hidden, and a5 when there is no icon. For example, with margin 12 px,
     * a3 20 px and a visible icon, the text moves from 0 to 32.
     */
    private void animateSecurityIn() {
        Resources res = getContext().getResources();
        float space = res.getDimensionPixelSize(R.dimen.a5);

        float textTarget = space;

        ensureSecurityStub();
        if (securityIcon != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();
            textTarget = securityIcon.getVisibility() == View.VISIBLE ?
                    params.leftMargin + res.getDimensionPixelSize(R.dimen.a3) : params.leftMargin;
        }

        animValues.iconStartX = -space;
        animValues.iconEndX = 0;
        animValues.textStartX = 0;
        animValues.textEndX = textTarget;

        animValues.startAlpha = 0;
        animValues.endAlpha = 1;

        // This second call does nothing, because the stub was inflated above.
        ensureSecurityStub();

        searchButton.setVisibility(View.VISIBLE);

        if (animUpdater == null) {
            animUpdater = new AnimUpdater();
        }
        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the flag before setSecurityIcon, so a warning, danger or ad-block result
                // stored during the animation is drawn now. The final frame fixes alpha at 1 and
                // the icon at 0 and keeps the text where it stopped.
                securityAnimating = false;
                setSecurityIcon(securityResult);
                applyAnimationFrame(1, 0, addressText.getTranslationX());
            }


        };
        progressAnimator.setDuration(266);
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.removeAllListeners();
        progressAnimator.addUpdateListener(animUpdater);
        progressAnimator.addListener(adapter);
        progressAnimator.start();
        // While securityAnimating is true, the whitelist, warning and danger icons are not applied.
        // The end handler clears it and calls setSecurityIcon again so the final icon appears.
        securityAnimating = true;
    }

    /**
     * The mirror of animateSecurityIn. The icon slides from 0 to -a5 and alpha goes from 1 to 0,
     * while the text moves from the icon offset back to 0. The toolbar is made visible for the
     * duration and made invisible in the end handler.
     */
    private void animateSecurityOut() {
        Resources res = getContext().getResources();
        float space = res.getDimensionPixelSize(R.dimen.a5);
        float textStart = space;
        if (securityIcon != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();
            textStart = securityIcon.getVisibility() == View.VISIBLE ?
                    params.leftMargin + res.getDimensionPixelSize(R.dimen.a3) : params.leftMargin;
        }
        animValues.iconStartX = 0;
        animValues.iconEndX = -space;
        animValues.textStartX = textStart;
        animValues.textEndX = 0;

        animValues.startAlpha = 1;
        animValues.endAlpha = 0;
        if (animUpdater == null) {
            animUpdater = new AnimUpdater();
        }


        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the transition ends, the icon and search button are removed from layout and
                // the outer background is set to the plain theme resource for the night, private
                // or default style.
                securityIcon.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                // This checks the home page type's menu setting, not the bar's current state.
                if (addressText != null && PageType.HomePage.getMenuType() == MainController.SlidingMenuType.NORMAL) {
                    addressText.setText(R.string.mq);
                }
                int style = (isNightMode ? 256
                        : (isPrivate ? 1
                        : 0));
                setBackgroundResource(AddressBarStyle.getResource(style,
                        3));
                securityAnimating = false;
                if (mainController != null) {
                    mainController.setToolbarVisibility(View.INVISIBLE);
                }
            }
        };
        if (mainController != null) {
            mainController.setToolbarVisibility(View.VISIBLE);
        }

        progressAnimator.setDuration(266);
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.removeAllListeners();

        progressAnimator.addUpdateListener(animUpdater);
        progressAnimator.addListener(adapter);
        progressAnimator.start();
        securityAnimating = true;
    }

    /**
     * Every tap first dismisses any save-password prompt. A tap on the text reports the click and
     * opens the address popup. A tap on the search button dispatches a command chosen by
     * searchMode. A tap on the security icon toggles an info bar.
     */
    @Override
    public void onClick(View v) {

        KTab.dismissSavePasswordOnUi();

        switch (v.getId()) {
            case R.id.bl:
                Intent statiIntent = new Intent();
                statiIntent.setAction("event_webpage_searchbar_click");
                getContext().sendBroadcast(statiIntent);

                SearchReport.reportSearchWithFrom((byte) 1, (byte) 1);
                showAddressPopup(ClickSource.CLICK_ADDRESS_BAR.ordinal());
                HomepageReport.reportHomepage((byte) 10);
                break;
            case R.id.yh:
                // In search mode command 1 is dispatched. Otherwise command 2 is dispatched and a
                // browsing-search event is reported.
                if (searchMode) {
                    BrowserActivity activity = BrowserActivity.getInstance();
                    MainController controller = activity.getController();
                    controller.dispatchCommand(1, new Object[]{});
                } else {
                    //功能统计
                    com.drarivik.browser.screen.BrowserActivity.getInstance()
                            .getController()
                            .dispatchCommand(2,
                                    new Object[]{});
                    final HashMap<String, String> param = new HashMap<String, String>();
                    param.put("action", "8");
                    param.put("engine", "0");
                    ReportHelper.reportEvent("cmbrowser_browsing_search", param);
                }
                break;
            case R.id.kd:
                // Taps on the icon of an https page with a safe result do nothing.
                if (isSecure && SafeService.isSafeType(securityResult)) {
                    break;
                }

                // tabController must have been set through setTabControl before the icon can be
                // tapped.
                KTab tab = tabController.getCurrentTab();
                // If either bar is already shown, the tap removes it. Otherwise the tap shows the
                // ad-block bar only for a whitelist result with ad blocking enabled, and the
                // security bar in every other case.
                if (tab.hasInfoBarOfClass(SecuritySiteInfoBar.class)
                        || tab.hasInfoBarOfClass(AdBlockInfoBar.class)) {
                    tab.removeInfoBar();
                } else {
                    InfoBar infoBar;
                    if (!SafeService.isWhitelistType(securityResult) || mainController == null || !mainController.isAdBlockEnabled()) {
                        infoBar = new SecuritySiteInfoBar(null, securityResult);
                    } else {
                        infoBar = new AdBlockInfoBar(null, tab.getCurrentUrl());
                    }
                    infoBar.setDismissedListener(this);
                    tab.showInfoBar(infoBar);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the bundle that the controller's address popup reads. On a web page, the stored URL
     * goes in as the display value, and as the copy value when it is not empty.
     */
    public void showAddressPopup(int source) {
        if (BrowserActivity.getInstance() != null) {
            Bundle bundle = new Bundle();
            if (pageType == PageType.WebPage) {
                String urlToCopy = this.url == null ? "" : this.url;
                if (!urlToCopy.isEmpty()) {
                    bundle.putString("url_to_copy", urlToCopy);
                }
                bundle.putString("display_url", urlToCopy);
                bundle.putBoolean("in_bookmark", BookmarkFavorites.getInstance(context).isFavorited());
            }
            // The clipboard is offered only once per content. Either branch marks it consumed. If
            // Patterns.WEB_URL finds a URL, as in "see example.com today", only the matched part
            // replaces display_url and becomes url_to_paste. Text without a URL is passed whole as
            // content_to_copy.
            if (!BrowserUtils.isClipboardConsumed(BrowserActivity.getInstance())) {
                String urlToPaste = BrowserUtils.getClipboardText(BrowserActivity.getInstance());
                if (urlToPaste != null) {
                    Matcher domainMatcher = Patterns.WEB_URL.matcher(urlToPaste);
                    if (domainMatcher.find()) {
                        String displayUrl =  domainMatcher.group();
                        bundle.putString("display_url", displayUrl);
                        bundle.putString("url_to_paste", displayUrl);
                        BrowserUtils.markClipboardConsumed(BrowserActivity.getInstance());
                    } else {
                        bundle.putString("content_to_copy", urlToPaste);
                        BrowserUtils.markClipboardConsumed(BrowserActivity.getInstance());
                    }
                }
            }
            bundle.putBoolean("is_homepage", pageType == PageType.HomePage);
            bundle.putInt("security_result", securityResult);
            bundle.putBoolean("is_private", isPrivate);
            bundle.putBoolean("is_night_mode", isNightMode);
            bundle.putInt("trigger_point", source);
            BrowserActivity.getInstance().getController().showAddressPopup(bundle);
        }
    }

    /**
     * Acts only when leaving search mode. The style is 256 in night mode, 1 for warning, danger or
     * private, and 0 otherwise. This rule differs from getAddressBarStyle, and variant 8 is chosen
     * because the flag is already cleared.
     */
    private void hideSearchIcon() {
        if (searchMode) {
            searchMode = false;
            int style = isNightMode ? 256
                    : ((SafeService.isWarningType(securityResult) || SafeService.isDangerType(securityResult) || isPrivate)
                    ? 1
                    : 0);
            searchButton.setImageResource(AddressBarStyle.getResource(style,
                    searchMode ? 7
                            : 8));
        }
    }

    /**
     * The flag is set before applySecurityBg, so applyBarStyle already picks search variant 7. The
     * search image is then replaced using this method's own style rule.
     */
    private void showSearchIcon() {
        if (!searchMode) {
            searchMode = true;
            applySecurityBg();
            int style = isNightMode ? 256
                    : ((SafeService.isWarningType(securityResult) || SafeService.isDangerType(securityResult) || isPrivate)
                    ? 1
                    : 0);
            searchButton.setImageResource(AddressBarStyle.getResource(style,
                    searchMode ? 7
                            : 8));
        }
    }


    /**
     * Ignored on the home page. The text shows the stored title, or the stored URL when the title
     * is empty. this.url takes the argument only afterwards, so that fallback shows the value from
     * before this call.
     */
    public void setDisplayTitle(String url) {
        if (this.pageType == PageType.HomePage) {
            return;
        }

        ensureSecurityStub();

        String titleDirty = addressText.getText().toString();
        String lastExtract = UrlUtils.normalizeDisplayText(titleDirty);
        if (lastExtract == null || lastExtract.length() == 0 || (title != null && !title.equalsIgnoreCase(lastExtract))) {
            addressText.setText(TextUtils.isEmpty(title) ? this.url : title);
        }

        addressText.setText(TextUtils.isEmpty(title) ? this.url : title);
        this.url = url;
    }

    /**
     * Ignored on the home page. Once the animator is idle after a cancelled transition, the text
     * is realigned a single time. The stored URL becomes the result of UrlData.extractHost, or
     * "about:blank" for null, while the text shows the full argument unless it is null or the
     * loading marker.
     */
    public void setDisplayUrl(String url) {
        if (pageType == PageType.HomePage) {
            return;
        }

        if (!progressAnimator.isRunning() && wasAnimating) {
            wasAnimating = false;
            syncTitleTranslation();
        }

        if (url == null) {
            this.url = "about:blank";
        } else {
            this.url = UrlData.extractHost(url);
        }

        if (url != null
                && !url.equalsIgnoreCase("__title_bar_loading__")
                && addressText != null) {
            addressText.setText(url);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setHint(String hint) {
        if (addressText != null) {
            addressText.setText(hint);
        }
    }

    /**
     * Returns "" in place of the loading marker. A null title stays null.
     */
    public String getTitle() {
        return (!TextUtils.isEmpty(title) && title.equalsIgnoreCase("__title_bar_loading__")) ? "" : title;
    }

    /**
     * The bar subscribes to state changes only for a non-null controller. Passing null clears the
     * field without unsubscribing from the earlier controller.
     */
    public void setTabControl(KTabController control) {
        tabController = control;
        if (tabController != null) {
            control.addStateListener(this);
        }
    }

    /**
     * The state value goes through the same check as progress, so a state of 100 on a web page
     * ends search mode.
     */
    @Override
    public void onStateChanged(int state) {
        // 通知子控件
        dispatchStateChanged(state);
        this.handleProgressState(state);
    }

    /**
     * Web-page progress below 100 is left unhandled by handleProgressState, which puts the bar
     * into search mode.
     */
    @Override
    public void onProgressChanged(int progress) {
        // 通知子控件
        dispatchProgress(progress);
        if (!handleProgressState(progress)) {
            showSearchIcon();
        }
    }

    @Override
    public void onIconChanged(Bitmap icon) {
        // 通知子控件
        dispatchFavicon(icon);
    }

    /**
     * A null URL is forwarded to the listeners but otherwise ignored. Title handling works as
     * follows. A null or empty title keeps an existing loading marker; otherwise it stores the
     * default string. A marker title stores the URL as the title. For example, title null with a
     * stored marker goes to setDisplayUrl. Title "" without a marker goes to setDisplayTitle,
     * which shows the default string.
     */
    @Override
    public void onUrlChanged(String url, String title) {
        // 通知子控件
        dispatchUrlChanged(url, title);
        if (url != null) {
            if (TextUtils.isEmpty(title)) {
                if (this.title != null && this.title.equalsIgnoreCase("__title_bar_loading__")) {
                    title = this.title;
                } else {
                    this.title = context.getResources()
                            .getText(R.string.wl).toString();
                }
            } else {
                this.title = title
                        .equalsIgnoreCase("__title_bar_loading__") ? url
                        : title;
            }
            if (title == null || title.equalsIgnoreCase("__title_bar_loading__")) {
                setDisplayUrl(url);

            } else {
                setDisplayTitle(url);
            }
            // The lock state follows whether the new URL is https.
            setLockIconVisible(URLUtil.isHttpsUrl(url));
        }
    }

    /**
     * isSecure is always updated. With fraud prevention on, the icon is not refreshed here.
     */
    private void setLockIconVisible(boolean secure) {
        isSecure = secure;
        if (SettingsModel.getInstance().isFraudPrevention()) {
            return;
        }
        setSecurityIcon(securityResult);
    }

    @Override
    public void onPageStateChanged(int safeType) {
        setSecurityIcon(safeType);
    }

    /**
     * The icon's alpha follows the frame only on https pages, so on other pages its alpha is left
     * unchanged during transitions.
     */
    private void applyAnimationFrame(float alpha, float iconTransition,
            float textTransition) {
        searchButton.setAlpha(alpha);
        if (securityIcon != null) {
            securityIcon.setTranslationX(iconTransition);
        }

        addressText.setTranslationX(textTransition);
        if (isSecure && securityIcon != null) {
            securityIcon.setAlpha(alpha);
        }
    }

    public void setIsPrivateBrowsing(boolean isPrivateBrowsing) {
        isPrivate = isPrivateBrowsing;
        setSecurityBg(securityResult);
    }

    /**
     * On the home page the call is ignored entirely, and the result is not even stored. Results
     * are checked in this order: safe, then whitelist, then danger. Anything else gets the warning
     * icon. The stored result survives a skipped draw while securityAnimating is set, so the end
     * handler can redraw it.
     */
    public void setSecurityIcon(int securityResult_) {
        if (this.pageType == PageType.HomePage) {
            return;
        }
        this.securityResult = securityResult_;

        if (SafeService.isSafeType(securityResult_)) {
            if (isSecure)
                showSafeIcon();
            else
                hideSecurityIcon();
        } else if (SafeService.isWhitelistType(securityResult_)) {
            showAdblockIcon();
        } else if (SafeService.isDangerType(securityResult_)) {
            showDangerIcon();
        } else {
            showWarningIcon();
        }
    }


    /**
     * The style comes from the stored securityResult through getAddressBarStyle, and the current
     * text offset is kept.
     */
    private void setSecurityBg(int securityResult_) {
        applyBarStyle(getAddressBarStyle(),(int) addressText.getTranslationX());
    }

    /**
     * On the home page the text offset is forced to 0 whatever it was.
     */
    private void refreshBarStyle() {
        int style = getAddressBarStyle();
        int leftMargin = (int) addressText.getTranslationX();
        if (this.pageType == PageType.HomePage) {
            leftMargin = 0;
        }

        applyBarStyle(style,leftMargin);
    }

    /**
     * Resetting the result to -1 changes what later getAddressBarStyle calls return. The text
     * moves back to the icon's bare left margin.
     */
    private void hideSecurityIcon() {
        securityResult = -1;

        if (securityIcon != null) {
            securityIcon.setAlpha(1f);
            securityIcon.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();

            int style = getThemeStyle();

            applyBarStyle(style,params.leftMargin);


        }
    }

    /**
     * Night mode takes precedence over private mode. The result is 256, then 1, then 0.
     */
    private int getThemeStyle() {
        int style = 0;
        if (isNightMode) {
            style = 256;
        } else {
            if (isPrivate) {
                style = 1;
            }
        }
        return style;
    }

    /**
     * Not gated by securityAnimating, so the lock can appear during a transition. The text is
     * offset by the margin plus a3 so it clears the icon.
     */
    private void showSafeIcon() {
        if (securityIcon != null) {
            securityIcon.setAlpha(1f);
            securityIcon.setVisibility(View.VISIBLE);
            securityIcon.setImageResource(R.drawable.ci);

            int style = getThemeStyle();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();
            int securityTarget = getResources().getDimensionPixelSize(
                    R.dimen.a3);


            applyBarStyle(style,params.leftMargin + securityTarget);


        }
    }

    /**
     * Shows image md when the current tab's web view has blocked at least one item, and m0
     * otherwise. This needs tabController to be set.
     */
    private void showAdblockIcon() {
        if (securityIcon != null && !securityAnimating) {
            securityIcon.setAlpha(1f);
            securityIcon.setVisibility(View.VISIBLE);

            KTab tab = tabController.getCurrentTab();
            ElementWebView currentWebView = null;
            if (tab != null && tab.getActiveWebView() != null) {
                currentWebView = tab.getActiveWebView().getWebView();
            }

            boolean hasFiltered = currentWebView != null && currentWebView.getAdblockerState().blockCount > 0;

            securityIcon.setImageResource(hasFiltered ? R.drawable.md : R.drawable.m0);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();
            int securityTarget = getResources().getDimensionPixelSize(
                    R.dimen.a3);


            applyBarStyle(getThemeStyle(), params.leftMargin + securityTarget);
        }
    }
    /**
     * The warning style 2 is used whatever the night or private setting is.
     */
    private void showWarningIcon() {
        if (securityIcon != null && !securityAnimating) {
            securityIcon.setAlpha(1f);
            securityIcon.setVisibility(View.VISIBLE);
            securityIcon.setImageResource(R.drawable.m1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();
            int securityTarget = getResources().getDimensionPixelSize(
                    R.dimen.a3);
            applyBarStyle(2,
                    params.leftMargin + securityTarget);
        }
    }

    /**
     * The danger style 3 is likewise fixed.
     */
    private void showDangerIcon() {
        if (securityIcon != null && !securityAnimating) {
            securityIcon.setAlpha(1f);
            securityIcon.setVisibility(View.VISIBLE);

            securityIcon.setImageResource(R.drawable.m2);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();
            int securityTarget = getResources().getDimensionPixelSize(
                    R.dimen.a3);
            applyBarStyle(3,
                    params.leftMargin + securityTarget);
        }
    }

    /**
     * One style code selects every resource. Variant 4 sets both inner backgrounds, 3 the outer
     * background, 5 the text colour, and 7 or 8 the search image depending on searchMode.
     * leftMargin becomes the text's X translation.
     */
    void applyBarStyle(int style, int leftMargin) {
        backgroundView.setBackgroundResource(AddressBarStyle.getResource(style, 4));
        setBackgroundResource(AddressBarStyle.getResource(style, 3));
        innerBackgroundView.setBackgroundResource(AddressBarStyle.getResource(style,4));

        addressText.setTranslationX(leftMargin);
        addressText.setTextColor(getResources().getColor(
                AddressBarStyle.getResource(style, 5)));
        searchButton.setImageResource(AddressBarStyle.getResource(style, searchMode ? 7
                : 8));
    }

    /**
     * Aligns the text with the icon's left margin. It does nothing before the stub exists.
     */
    private void syncTitleTranslation() {
        if (securityIcon == null || addressText == null)
            return;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) securityIcon.getLayoutParams();
        addressText.setTranslationX(params.leftMargin);
    }

    /**
     * Returns whether the progress was handled. On the home page the result is always true, and
     * progress below 100 ends search mode. On a web page, 100 runs show and then hide, which
     * applies the security background and ends in searchMode false. Any other value returns false.
     * For example, 40 returns false and the caller enters search mode.
     */
    private boolean handleProgressState(int progress) {
        boolean stateHandled = true;
        if (pageType == PageType.HomePage) {
            if (progress < 100) {
                hideSearchIcon();
            }
        } else {
            if (progress == 100) {
                showSearchIcon();
                hideSearchIcon();
            } else {
                stateHandled = false;
            }
        }
        return stateHandled;
    }

    /**
     * Each dispatcher holds the list's lock while iterating.
     */
    private void dispatchProgress(int progress) {
        if (listeners != null) {
            synchronized (listeners) {
                for (IKTabStateChangedListener listener : listeners) {
                    listener.onProgressChanged(progress);
                }
            }
        }
    }

    private void dispatchStateChanged(int state) {
        if (listeners != null) {
            synchronized (listeners) {
                for (IKTabStateChangedListener listener : listeners) {
                    listener.onStateChanged(state);
                }
            }
        }
    }

    private void dispatchFavicon(Bitmap icon) {
        if (listeners != null) {
            synchronized (listeners) {
                for (IKTabStateChangedListener listener : listeners) {
                    listener.onIconChanged(icon);
                }
            }
        }
    }

    private void dispatchUrlChanged(String url, String title) {
        if (listeners != null) {
            synchronized (listeners) {
                for (IKTabStateChangedListener listener : listeners) {
                    listener.onUrlChanged(url, title);
                }
            }
        }
    }

    /**
     * Opens the security-site bar for the current result on a web page, as a tap on the icon
     * does, unless the tab already shows it.
     */
    public void showSecurityTip() {
        // Unlike the icon tap, an ad-block bar already on the tab does not stop this, and an
        // existing security bar is left in place rather than removed.
        KTab tab = tabController == null ? null : tabController.getCurrentTab();
        if (tab == null || pageType != PageType.WebPage
                || tab.hasInfoBarOfClass(SecuritySiteInfoBar.class)) {
            return;
        }
        InfoBar infoBar = new SecuritySiteInfoBar(null, securityResult);
        infoBar.setDismissedListener(this);
        tab.showInfoBar(infoBar);
    }

    /**
     * The bar is removed only when the current tab still has one of the two kinds this class
     * shows.
     */
    @Override
    public void onDismissed(InfoBar infoBar) {
        KTab tab = tabController.getCurrentTab();
        if (tab != null
                && (tab.hasInfoBarOfClass(SecuritySiteInfoBar.class) || tab
                .hasInfoBarOfClass(AdBlockInfoBar.class))) {
            tab.removeInfoBar();
        }
    }

    /**
     * The notification listener exists only while the view is attached, so notify is not called
     * after detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerNotifications();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterNotifications();
    }

    private void registerNotifications() {
        NotificationService.getInstance().addListener(
                NotificationService.CHANNEL_SECONDARY, this);
    }

    private void unregisterNotifications() {
        NotificationService.getInstance().removeListener(
                NotificationService.CHANNEL_SECONDARY, this);
    }

    /**
     * The night flag is taken from the from argument, not from value, and the bar is then
     * restyled.
     */
    @Override
    public void notify(int channelId, Object from, Object value) {
        if (channelId == NotificationService.CHANNEL_SECONDARY) {
            isNightMode = (Boolean) from;
            refreshBarStyle();
        }
    }

    /**
     * Whitelist and safe results use the theme style. Danger uses 3, and every other result,
     * including the -1 set by hideSecurityIcon unless SafeService sorts it otherwise, uses the
     * warning style 2.
     */
    private int getAddressBarStyle() {


        return SafeService.isWhitelistType(securityResult)
                ? getThemeStyle()
                : SafeService.isSafeType(securityResult)
                ? getThemeStyle()
                : (SafeService.isDangerType(securityResult) ? 3 : 2 );
    }

    /**
     * Interpolates linearly on the animated fraction, which already follows the
     * accelerate-decelerate curve. For example, with the icon moving from -24 to 0, a fraction of
     * 0.5 places it at -24 × 0.5 + ... giving -12.
     */
    private class AnimUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float iconFrom = animValues.iconEndX - animValues.iconStartX;
            float textFrom = animValues.textEndX - animValues.textStartX;
            float alphaFrom = animValues.endAlpha - animValues.startAlpha;
            float value = animation.getAnimatedFraction();
            float iconFrame = iconFrom * value + animValues.iconStartX;
            float textFrame = textFrom * value + animValues.textStartX;
            float alphaFrame = alphaFrom * value + animValues.startAlpha;
            applyAnimationFrame(alphaFrame, iconFrame, textFrame);
            invalidate();
        }
    }

    /**
     * Written by the two transition starters just before the animator starts.
     */
    private class AnimValues {
        float iconStartX;
        float iconEndX;
        float textStartX;
        float textEndX;
        float startAlpha;
        float endAlpha;
    }

    public interface OnAddressBarClickListener {
        public void onSecondaryAction();

        public void onPrimaryAction();
    }

    /**
     * Called by the download popup when its button is tapped.
     */
    public interface OnPreDownloadTipsClickListener {
        void onDownloadTipClick();
    }

    /**
     * The first rule: with a supported MCC and a title, the current engine builds the search URL.
     * The next rules apply only when the link is empty. Type 2 uses the default engine, and other
     * types use the current engine with a template swap when its name is "yahoo". Any item with a
     * link returns that link. Every path reports the query.
     */
    public static String resolveTrendingQuery(TrendingSearchItem searchItem) {

        if (HotWordsLoader.isSupportedMcc(EnvInfo.getMcc()) && !TextUtils.isEmpty(searchItem.getTitle())) {

            SearchEngine engine = SettingsModel.getInstance().getCurrentSearchEngine();
            if (engine != null) {
                SearchContentReport.reportSearchContent(engine.getShortName(), searchItem.getTitle());
                return engine.getSearchUrlFor(searchItem.getTitle());
            }
        }
        if (TextUtils.isEmpty(searchItem.getLink())) {


            if (searchItem.getType() == 2) {

                SearchEngine engine = SettingsModel.getInstance().getDefaultSearchEngine();
                SearchContentReport.reportSearchContent(engine.getShortName(), searchItem.getTitle());
                return engine.getSearchUrlFor(searchItem.getTitle());
            } else {

                SearchEngine engine = SettingsModel.getInstance().getCurrentSearchEngine();
                SearchContentReport.reportSearchContent(engine.getShortName(), searchItem.getTitle());
                if (engine.getName().equalsIgnoreCase("yahoo")) {
                    return engine.replaceTemplate("cheetah_001", "cheetah_004", searchItem.getTitle());
                }

                return engine.getSearchUrlFor(searchItem.getTitle());
            }

        } else {
            SearchContentReport.reportSearchContent("Yahoo", searchItem.getTitle());
            return searchItem.getLink();
        }
    }

    /**
     * Does nothing for a tab with no entry. Otherwise the layout follows isButtonVisible. The icon
     * is k7 when the item is downloadable; when it is not, the icon is k9 in incognito or night
     * mode and k8 otherwise. A tap on a downloadable item starts the download directly, and on
     * anything else it opens the tip popup with source 2.
     */
    public void updateDownloadTip(final KTab tab, int source) {
        DownloadInfo tabDownloadInfo = tabDownloadInfos.get(tab);
        if (tabDownloadInfo != null) {
            final boolean downloadable = tabDownloadInfo.isDownloadable();
            final DownloadInfo info = tabDownloadInfo;

            downloadLayout.setVisibility(tabDownloadInfo.isButtonVisible() ? View.VISIBLE : View.GONE);

            if (downloadable) {


                downloadButton.setImageResource(R.drawable.k7);

                if (SettingsModel.getInstance().isIncognitoMode()) {
                    downloadButton.setImageResource(R.drawable.k7);
                } else {
                    if (SettingsModel.getInstance().isNightMode()) {
                        downloadButton.setImageResource(R.drawable.k7);
                    }
                }
            } else {
                downloadButton.setImageResource(R.drawable.k8);

                if (SettingsModel.getInstance().isIncognitoMode()) {
                    downloadButton.setImageResource(R.drawable.k9);
                } else {
                    if (SettingsModel.getInstance().isNightMode()) {
                        downloadButton.setImageResource(R.drawable.k9);
                    }
                }
            }


            // While the bar is shown, the automatic tip appears only for source 1 outside full
            // screen. It is posted so the layout has been laid out first. When the bar is hidden,
            // every downloadable update tries the delayed tip.
            if (isShown()) {
                if (downloadable) {
                    if (source == 1 && !SettingsModel.getInstance().isFullScreen()) {
                        downloadLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // The setting is read when the runnable runs, not when it is
                                // posted.
                                if (SettingsModel.getInstance().isDownloadVideoTip()) {
                                    showDownloadPopup(info, 1);
                                    ReportEvents.report(ReportEvents.VIDEO_TIP_AUTO_SHOW);
                                }
                            }
                        });
                    }

                    downloadLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DownloadManagerCheck(context, new Request(Uri.parse(info.getUrl()))
                                    , info.getUrl()
                                    , info.getMimeType()
                                    , info.getContentDisposition()
                                    , info.getContentLength()
                                    , null).startDownload(1);
                            ReportEvents.report(ReportEvents.DOWNLOAD_CLICK);
                        }
                    });
                } else {
                    downloadLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadPopup(info, 2);
                            ReportEvents.report(ReportEvents.TIP_CLICK_SHOW);
                        }
                    });
                }
            } else {
                if (downloadable) {
                    showDownloadTipDelayed(info);
                    downloadLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new DownloadManagerCheck(context, new Request(Uri.parse(info.getUrl()))
                                    , info.getUrl()
                                    , info.getMimeType()
                                    , info.getContentDisposition()
                                    , info.getContentLength()
                                    , null).startDownload(1);
                            ReportEvents.report(ReportEvents.DOWNLOAD_CLICK);
                        }
                    });
                } else {
                    downloadLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadPopup(info, 2);
                            ReportEvents.report(ReportEvents.TIP_CLICK_SHOW);
                        }
                    });
                }
            }
        }
    }

    /**
     * Outside full screen, the bar is first brought into view so the popup has a visible anchor.
     * The tip follows 300 ms later, if the tip setting is still on at that point.
     */
    private void showDownloadTipDelayed(final DownloadInfo info) {
        if (!SettingsModel.getInstance().isFullScreen()) {
            BrowserActivity.getInstance().getController().getFullScreenStatus().getController().transitionTo(AddressBarScrollController.VisibilityState.Visible, true);
            ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SettingsModel.getInstance().isDownloadVideoTip()) {
                        showDownloadPopup(info, 1);
                        ReportEvents.report(ReportEvents.VIDEO_TIP_AUTO_SHOW);
                    }
                }
            }, 300);
        }
    }


    /**
     * Source 1 is the automatic tip and source 2 a tap. The popup closes itself after 6000 ms.
     * Only source 1 sets the text, to the guessed file name plus a size suffix. The popup's
     * download button starts a download only for a non-empty http or https URL.
     */
    private void showDownloadPopup(final DownloadInfo info, int source) {

        downloadTip.show(downloadLayout, source, new OnPreDownloadTipsClickListener() {
            @Override
            public void onDownloadTipClick() {
                if (info != null && !TextUtils.isEmpty(info.getUrl()) && isHttpUri(Uri.parse(info.getUrl()))) {
                    new DownloadManagerCheck(context, new Request(Uri.parse(info.getUrl()))
                            , info.getUrl()
                            , info.getMimeType()
                            , info.getContentDisposition()
                            , info.getContentLength()
                            , null).startDownload(1);
                }
            }
        });
        downloadTip.dismissDelayed(6000l);
        if (source == 1) {
            downloadTip.setTipText(UrlUtils.guessFileName(info.getUrl(), info.getContentDisposition(), info.getMimeType(), true) + formatSizeSuffix(info.getContentLength()));
        }
    }

    /**
     * A negative size, such as -1 for an unknown length, gives an empty suffix.
     */
    private String formatSizeSuffix(long size) {
        if (size < 0) {
            return "";
        }
        return "(" + Formatter.formatFileSize(context, size) + ")";
    }

    /**
     * The comparison is exact and case-sensitive, and a missing scheme counts as not http.
     */
    private boolean isHttpUri(Uri uri) {
        boolean result = false;

        if (uri != null) {
            String schemeStr = uri.getScheme();
            if (schemeStr != null) {
                if (schemeStr.equals("http") || schemeStr.equals("https")) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isTipShowing() {
        return downloadTip.isShowing();
    }

    public void hideTip() {
        downloadTip.dismiss();
    }

    /**
     * 创建弹出回退菜单的方法
     */
    public static PopupWindow createPopupWindow(LayoutInflater inflater,
                                                Context context, int layoutId, int animationStyle) {
        NullLogger.logIfNull(inflater, "inflater");
        NullLogger.logIfNull(context, "context");
        View v = inflater.inflate(layoutId, null);
        final PopupWindow popupWindow = new PopupWindow(v,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置点击菜单以外其他地方以及返回键退出
        popupWindow.setOutsideTouchable(true);
        // 设置动画
        popupWindow.setAnimationStyle(animationStyle);

        // The content view must be focusable in touch mode to receive the key events handled
        // below.
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {
            // Kept per popup, so the time between menu presses is measured for this window only.
            private long lastMenuTime = 0L;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                long downTime = System.currentTimeMillis();
                if ((keyCode == KeyEvent.KEYCODE_MENU)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Menu presses less than 200 ms apart do not dismiss, but every menu key-down
                    // is consumed. For example, presses at 1000 and 1150 ms dismiss only on the
                    // first press.
                    if (((lastMenuTime == 0L)
                            || (downTime - lastMenuTime > 200L))
                            && (popupWindow.isShowing())) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                        }

                    }
                    lastMenuTime = downTime;
                    return true;
                }
                // Back dismisses the popup but returns false, so the event still reaches other
                // handlers.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (popupWindow.isShowing())) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                    }

                }
                return false;
            }
        });
        popupWindow.update();

        return popupWindow;
    }

    /**
     * Adds the non-downloadable default only once, and an existing entry is kept.
     */
    public void registerTab(KTab tab) {
        if (tabDownloadInfos.get(tab) == null) {
            tabDownloadInfos.put(tab, new DownloadInfo(false, false, "", "", 0, ""));
        }
    }

    /**
     * Merges into an existing entry through update, or stores the given object as the entry. A
     * null tab is ignored.
     */
    public void setDownloadSettings(KTab tab, DownloadInfo downloadInfo) {
        if (tab != null) {
            if (tabDownloadInfos.get(tab) != null) {
                tabDownloadInfos.get(tab).update(downloadInfo);
            } else {
                tabDownloadInfos.put(tab, downloadInfo);
            }
        }
    }

    /**
     * Returns the live map, so callers' changes affect what this bar reads.
     */
    public Map<KTab, DownloadInfo> getTabMap() {
        return tabDownloadInfos;
    }

    /**
     * Skipped while a hint is already running. Work is deferred to the parent's next pre-draw so
     * its width is known. The listener removes itself first so it runs once. The slide moves from
     * -150 dp to 35 dp short of the right edge, then back rotated 180 degrees, 1000 ms each way.
     */
    public void startSlideHint() {

        if (slideHintAnimator == null || !slideHintAnimator.isStarted()) {
            final View slide = this.slideView;
            final View parent = (View) slide.getParent();


            parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    parent.getViewTreeObserver().removeOnPreDrawListener(this);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slide.getLayoutParams();
                    int width = parent.getWidth();

                    int left = ScreenUtils2.dpToPx(150);

                    // The layout params are set back unchanged.
                    slide.setLayoutParams(layoutParams);

                    slideHintAnimator = new AnimatorSet();
                    ObjectAnimator inAnimator = ObjectAnimator.ofFloat(slide, View.TRANSLATION_X,
                            -left, width - ScreenUtils2.dpToPx(35));

                    inAnimator.removeAllListeners();
                    inAnimator.setDuration(1000);
                    inAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    inAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            slide.setRotation(0f);
                            slide.setVisibility(View.VISIBLE);
                            // At the start, a hidden security icon is shown with image s8.
                            if (securityIcon != null && securityIcon.getVisibility() != View.VISIBLE) {
                                securityIcon.setImageResource(R.drawable.s8);
                                securityIcon.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            slide.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            slide.clearAnimation();
                        }
                    });
                    ObjectAnimator outAnimator = ObjectAnimator.ofFloat(slide, View.TRANSLATION_X,
                            width - ScreenUtils2.dpToPx(35), -left);

                    outAnimator.removeAllListeners();
                    outAnimator.setDuration(1000);
                    outAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    outAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            slide.setRotation(-180f);
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            slide.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            slide.setVisibility(View.GONE);
                            slide.clearAnimation();
                        }
                    });

                    slideHintAnimator.addListener(new AnimatorListenerAdapter() {

                        private boolean cancelled = false;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            slide.clearAnimation();
                            if (!cancelled) {
                            }
                        }
                    });
                    slideHintAnimator.playSequentially(inAnimator, outAnimator);
                    slideHintAnimator.start();

                    // Returning true lets the current frame draw.
                    return true;
                }
            });


        }
    }
}
