/*
 * Reacts to the results of safe-browsing URL checks. For the tab whose pending check matches the
 * result, it records the level, updates the address bar icon, and shows a warning infobar. For
 * non-safe results, it also loads a phishing or malware warning page. The warning page reaches
 * back through a JavaScript interface whose calls either stop the visit, continue it while
 * recording the URL in `SafeService`, or open a feedback screen. Each result is also counted for a
 * throttled address-bar tip and a scan report.
 */
package com.drarivik.browser.view.controller;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.content.widget.infobar.AdBlockInfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarDismissedListener;
import com.drarivik.browser.content.widget.infobar.SecuritySiteInfoBar;
import com.drarivik.browser.core.glue.IKJs2JavaHandler;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.WebSecureScanReport;
import com.drarivik.browser.utils.UnsafePageUtils;
import com.drarivik.safe.SafeService;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

import org.chromium.base.ThreadUtils;

public class SecurityPageController implements InfoBarDismissedListener,
        SafeService.PhishingUrlListener {
    private MainController mainController;

    /**
     * Together with `lastCheckTime`, this throttles the address-bar security tip; the empty start
     * means the first non-empty URL always counts as new.
     */
    private String lastUrl = "";
    private long lastCheckTime = 0;

    /**
     * Carries the URL, tab, and check type of one flagged page, so calls from its warning page act
     * on that page.
     */
    public class UnSafeWebPageJavaScriptInterface implements
            IKJs2JavaHandler {

        private final static String UNSAFES_STOP_VISITIN = "unsafestopvisiting";
        private final static String UNSAFE_CONTINUE = "unsafecontinue";
        private final static String UNSAFE_FEDDBACK = "unsafefeedback";
        private String mWebUrl = "";
        private KTab mTab = null;
        private int mCheckType;

        public UnSafeWebPageJavaScriptInterface(KTab tab, String webUrl,int checkType) {
            mWebUrl = webUrl;
            mCheckType = checkType;
            mTab = tab;
        }

        @JavascriptInterface
        public void unsafestopvisiting() {
            // JavaScript bridge calls arrive off the UI thread, so every action is posted to the
            // UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainController.stopVisitingUnsafePage(mWebUrl);
                }
            });
        }

        @JavascriptInterface
        public void unsafecontinue() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = UrlUtils.normalizeUrl(mWebUrl);
                    // When the tab's level is a warning type, the normalized URL is added as
                    // allowed for this check type; for other levels, it is added as blocked.
                    // Either way, the visit then continues.
                    if (SafeService.isWarningType(mTab.getSecurityState().getSafeLevel())) {
                        SafeService.getInstance().addAllowedUrl(url, mCheckType);
                    } else {
                        SafeService.getInstance().addBlockedUrl(url, mCheckType);
                    }
                    mainController.continueVisitingUnsafePage(mWebUrl);
                }
            });
        }

        @JavascriptInterface
        public void unsafefeedback() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToolkitActivity.launch(mainController.getContext(), R.layout.br);
                }
            });
        }

        @Override
        public String handleJs2Java(Object caller, String content) {
            // Commands are honoured only while the tab shows the phishing or malware warning page;
            // other pages, empty content, or unknown strings are ignored, and the result is always
            // null.
            if (!TextUtils.isEmpty(content) && mTab != null) {
                String url = mTab.getWebView().getUrl();
                if (UnsafePageUtils.isPhishingPageUrl(url) || UnsafePageUtils.isMalwarePageUrl(url)) {
                    if (content.equals(UNSAFES_STOP_VISITIN)) {
                        unsafestopvisiting();
                    } else if (content.equals(UNSAFE_CONTINUE)) {
                        unsafecontinue();
                    } else if (content.equals(UNSAFE_FEDDBACK)) {
                        unsafefeedback();
                    }
                }
            }
            return null;
        }
    }

    public SecurityPageController(MainController mainController) {
        super();
        this.mainController = mainController;
    }

    @Override
    public void onResult(SafeService.PhishingUrlListener listener, int tabId, String url, int urlType, int checkType) {
        // Only the first tab whose pending safe result equals `tabId` is updated; if none matches,
        // the result is dropped.
        int count = this.mainController.getTabController().getTabCount();

        for (int i = 0; i < count; i++) {
            KTab tab = this.mainController.getTabController().getTab(i);
            if (tab.getSecurityState().getSafeResult() == tabId) {
                // The level is stored first, because the steps that follow read the tab's security
                // state.
                applySecurityLevel(tab, urlType);
                updateSecurityIcon(tab, urlType);
                injectUnsafeInterface(tab, url, urlType, checkType);
                finishSecurityCheck(tab, urlType, url);
                processSecurityStatistics(url, urlType, checkType);
                break;
            }
        }
    }

    private void applySecurityLevel(KTab tab, int urlType) {
        tab.getSecurityState().setSafeLevel(urlType);
        // The global security-infobar setting gates every tab, and showing one bar clears it, so
        // no further bars appear until the setting is turned on again.
        if(SettingsModel.getInstance().isSecurityInfobar()){
            showUnsafeInfoBar(tab, urlType);
        }
    }

    private void showUnsafeInfoBar(KTab tab, int urlType) {
        tab.getWebView();
        // No bar appears for types that need none, or when the tab's security tip is already
        // marked shown; with ad blocking enabled, an ad-block bar is shown instead of the security
        // bar.
        if (SafeService.needsWarningInfoBar(urlType)
                && !tab.getSecurityState().isSecurityTipShown()) {
            InfoBar infoBar;
            if(mainController != null && mainController.isAdBlockEnabled()) {
                infoBar = new AdBlockInfoBar(null, tab.getCurrentUrl());
            } else {
                infoBar = new SecuritySiteInfoBar(null, urlType);
            }
            infoBar.setDismissedListener(this);
            tab.showInfoBar(infoBar);
            SettingsModel.getInstance().setSecurityInfobar(false);
        }
    }

    private void updateSecurityIcon(KTab tab, int urlType) {
        // The address bar icon changes only for the current, non-home tab, so background tabs
        // update silently.
        if (tab.equals(mainController.getTabController().getCurrentTab())
                && !tab.isHomePage() && mainController.getAddressBar() != null) {
            mainController.getAddressBar().setSecurityIcon(urlType);
        }
    }

    private void injectUnsafeInterface(KTab tab, String url, int urlType, int checkType) {
        // Safe results leave the page alone; results that are neither warning nor danger types
        // also inject nothing.
        if (SafeService.isSafeType(urlType)) {
            return;
        }

        if (SafeService.isWarningType(urlType)) {
            // An earlier instance of this interface is removed so the warning page reaches only
            // this one under the name unsafewebpage.
            tab.getWebView().removeJsInterface(
                    "com.drarivik.browser.view.controller.UnSafeWebPageJavaScriptInterface");
            UnSafeWebPageJavaScriptInterface jsInterface = new UnSafeWebPageJavaScriptInterface(tab, url, checkType);
            tab.getWebView().addJsInterface(jsInterface,
                    "com.drarivik.browser.view.controller.UnSafeWebPageJavaScriptInterface",
                    "unsafewebpage");
            tab.getWebView().loadUrl(UnsafePageUtils.getPhishingPageUrl());
        } else if (SafeService.isDangerType(urlType)) {
            // The danger path mirrors the warning path but loads the malware warning page.
            tab.getWebView().removeJsInterface(
                    "com.drarivik.browser.view.controller.UnSafeWebPageJavaScriptInterface");
            UnSafeWebPageJavaScriptInterface jsInterface = new UnSafeWebPageJavaScriptInterface(tab, url, checkType);
            tab.getWebView().addJsInterface(jsInterface,
                    "com.drarivik.browser.view.controller.UnSafeWebPageJavaScriptInterface",
                    "unsafewebpage");
            tab.getWebView().loadUrl(UnsafePageUtils.getMalwarePageUrl());
        }
    }

    private void finishSecurityCheck(KTab tab, int urlType, String url) {
        tab.getWebView();
        // The check is marked finished only once, even if several results arrive.
        if (!tab.getSecurityState().isCheckFinished()) {
            tab.getSecurityState().markCheckFinished();
        }
    }

    private void processSecurityStatistics(String url, int urlType, int checkType) {
        // Nothing is counted for a null URL, the excluded safety-check address, or when reporting
        // is disabled.
        if (url != null && !url.contains("http://safety-check.example/")
                && !mainController.isReportDisabled()) {

            if (checkType == 2
                    && mainController.getAddressBar() != null) {
                // The tip is suppressed for a repeat of the same URL within 3000 ms. For example,
                // a repeat at 2500 ms shows nothing, while a repeat at 3500 ms or any new URL
                // shows the tip.
                if (System.currentTimeMillis() - lastCheckTime > 3000
                        || !lastUrl.equals(url)) {
                    mainController.getAddressBar().showSecurityTip();
                }
            }
            // Throttle state is updated for every counted result, even when `checkType` is not 2
            // and no tip was considered.
            lastUrl = url;
            lastCheckTime = System.currentTimeMillis();

            String safeUrl = "";
            // A normalized URL goes into the report only when `urlType` is positive; otherwise an
            // empty string is sent.
            if (urlType > 0) {
                safeUrl = UrlUtils.normalizeUrl(url);
            }

            byte reportUrlType = WebSecureScanReport.mapScanType(urlType);
            // Scan types that map to zero or below produce no report.
            if (reportUrlType > 0) {
                WebSecureScanReport.reportWebSecureScan(reportUrlType, (byte) 1, safeUrl);
            }

        }
    }

    @Override
    public void onDismissed(InfoBar infosbar) {
        // The dismissed bar itself is ignored; the current tab loses its top info bar if it holds
        // a security or ad-block bar.
        KTab tab = null;
        if (mainController != null && mainController.getTabController() != null)
            tab = mainController.getTabController().getCurrentTab();
        if (tab != null && (tab.hasInfoBarOfClass(SecuritySiteInfoBar.class) || tab.hasInfoBarOfClass(AdBlockInfoBar.class))) {
            tab.removeInfoBar();
        }
    }
}
