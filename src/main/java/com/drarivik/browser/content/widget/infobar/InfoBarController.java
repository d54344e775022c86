/*
 * Decides when to show the privacy-mode, night-mode and visit-remind bars on the current tab, and
 * handles their buttons. It registers with SafeService, and onResult stores each result's URL and
 * threat level. Page callbacks compare the current URL with that stored URL: level 1 leads to the
 * privacy-mode bar on a URL change, and other levels lead to the visit-remind bar once the current
 * tab loads. promptType records the last prompt set up, and the shared onCancel and onButtonClick
 * branch on it. Prefs keeps counters and the forbidden list in SettingsModel.
 */
package com.drarivik.browser.content.widget.infobar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.NightModeManager;
import com.drarivik.browser.utils.UIUtil;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.chromium.base.ThreadUtils;

public class InfoBarController implements
    BottomInfoBar.BottomInfoBarListener,
    InfoBarOnShowListener, SafeService.PhishingUrlListener {
    /**
     * Null until a prompt is set up; onButtonClick treats every value except sexy, including null
     * and daytimemode, as a night-mode toggle.
     */
    private PromptType promptType;
    private boolean paused;
    /**
     * Overwritten by each SafeService result and by onVisitUrl; the page callbacks compare against
     * it with exact string equality.
     */
    private String pendingUrl;
    /**
     * Holds what showIncognitoPrompt received: a domain from onPageUrlChanged or a full URL from
     * onVisitUrl; onCancel forbids exactly that string.
     */
    private String lastUrl;
    /**
     * Starts at 0, so until a result arrives onPageUrlChanged does nothing.
     */
    private int threatLevel;
    private ViewGroup container;
    private MainController mainController;
    private KTabController tabController;

    /**
     * Null until createPrivacyModeBar first runs, and that method replaces it on every call; the
     * night-mode bar reuses whatever value it holds.
     */
    InfoBarDismissedListener dismissedListener;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private enum PromptType {
        nightmode,
        sexy, daytimemode,
        visitremind;

        PromptType() {
        }
    }

    public InfoBarController(MainController mainController, KTabController tabController) {
        this.mainController = mainController;
        this.tabController = tabController;
        SafeService.getInstance().addPhishingUrlListener(this);
    }

    /**
     * 无痕浏览
     *
     * @param context
     * @return
     */
    public BottomInfoBar createPrivacyModeBar(Context context) {
        dismissedListener = new InfoBarDismissedListener() {
            @Override
            public void onDismissed(InfoBar infoBar) {
                Prefs.getShowTimes();
            }
        };
        BottomInfoBar infoBar = new BottomInfoBar(dismissedListener, context, InfoBar.TipType.PrivacyMode);
        // Buttons route to this controller's onCancel and onButtonClick, which act on promptType
        // at click time rather than on the bar's type.
        infoBar.setListener(this);
        infoBar.setShowCount(2147483447);
        infoBar.setContent(null,
            context.getString(R.string.mj),
            context.getString(R.string.mg),
            context.getString(R.string.mh));
        return infoBar;
    }

    /**
     * 夜间模式弹窗
     */
    public void showNightModePrompt(Context context, ViewGroup container) {
        // When night mode is already on, the daytime path runs instead; otherwise this bar appears
        // at most twice overall and at most once per day index.
        if (SettingsModel.getInstance().isNightMode()) {
            showDaytimePrompt(context, container);
            return;
        }

        int count = CommonPrefs.getInstance(context).getNightModeInfobarShowTimes();
        if (count >= 2) {
            return;
        }

        //判断日期
        long currentTimestamp = System.currentTimeMillis();
        // Shifting by two hours moves the day boundary from 00:00 to 22:00 UTC: at 23:00 UTC on
        // day N, today becomes N+1.
        currentTimestamp += 2 * 60 * 60 * 1000;//提前两小时。
        int today = (int) (currentTimestamp / (24 * 60 * 60 * 1000));
        int lastShownDay = CommonPrefs.getInstance(context).getNightModeInfobarShowedDay();
        if (today == lastShownDay) {
            return;
        }

        // Hours 22, 23 and 0 through 4 pass; when auto switching is off, nothing is counted, so
        // the prompt can come back later.
        int currentHour = UIUtil.getCurrentHour();
        //仅在22点到4点之间提示.
        if (currentHour >= 22 || currentHour <= 4) {
            //检测自动调节的开关
            boolean autoSetting = NightModeManager.getInstance().isAutoSwitchEnabled();
            if (!autoSetting) {
                return;
            }
            this.container = container;
            // Set before the tab check, so it changes button handling even when no bar ends up
            // shown.
            promptType = PromptType.nightmode;
            BottomInfoBar infoBar = new BottomInfoBar(dismissedListener, context, InfoBar.TipType.NightMode);
            infoBar.setListener(this);
            infoBar.setShowCount(2147483147);
            infoBar.setContent(null,
                context.getString(R.string.o4),
                context.getString(R.string.mf),
                context.getString(R.string.mh));
            // Five seconds after the bar shows, it dismisses itself.
            infoBar.setShowListener(new InfoBarOnShowListener() {
                @Override
                public void onShow(InfoBar infoBar, boolean atBottom) {
                    ThreadUtils.postOnUiThreadDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                infoBar.dismiss();
                            }
                        }, 5000); // 5秒后自动消失
                }
            });
            // Count and day are saved only after a bar is handed to a tab, so with no current tab
            // the prompt can retry on the same day.
            KTab tab = tabController.getCurrentTab();
            if (tab != null) {
                tab.showInfoBar(infoBar);
                CommonPrefs.getInstance(context).setNightModeInfobarShowTimes(++count);
                CommonPrefs.getInstance(context).setNightModeInfobarShowedDay(today);
            }
        }
    }

    /**
     * Shows no bar. When every check passes during hours 8 through 18, it only sets promptType to
     * daytimemode and marks the popup shown, which stops all later calls at the first check.
     */
    private void showDaytimePrompt(final Context context, final ViewGroup container) {
        //检查是否已经弹过.
        if (SettingsModel.getInstance().isShowSwitchDaytimePopup()) {
            return;
        }

        //仅在使用夜间模式切至日间模式的情况下提示
        if (!SettingsModel.getInstance().isSwitchNightModeFromInfobar()) {
            return;
        }

        if (mainController == null || mainController.getAddressBar().getVisibility() != View.VISIBLE) {
            return;
        }

        int currentHour = UIUtil.getCurrentHour();
        //仅在8点到18点之间提示.
        if (currentHour >= 8 && currentHour <= 18) {
            this.promptType = PromptType.daytimemode;
            SettingsModel.getInstance().markSwitchDaytimePopupShown();
        }
    }

    @Override
    public void onResult(SafeService.PhishingUrlListener listener, int statusCode, String url, int rid, int threatLevel) {
        this.pendingUrl = url;
        this.threatLevel = threatLevel;
    }

    /**
     * Only threat level 1 qualifies. The prompt is keyed on the extracted domain, and a URL with
     * no listed domain yields an empty string that canShowIncognitoPrompt rejects.
     */
    public void onPageUrlChanged(String url) {
        if (threatLevel == 1) {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(pendingUrl)) {
                if (url.equals(pendingUrl)) {
                    String domain = extractDomain(url);
                    showIncognitoPrompt(domain);
                }
            }
        }
    }

    /**
     * Covers every other level, including the default 0, and only the current tab; for example, a
     * result for a URL that then loads in a background tab shows nothing.
     */
    public void onTabLoaded(KTab tab) {
        if (tab != null) {
            String url = tab.getCurrentUrl();
            if (threatLevel != 1) {
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(pendingUrl)) {
                    if (url.equals(pendingUrl) && tabController.getCurrentTab() == tab) {
                        promptVisitUrl(tab);
                    }
                }
            }
        }
    }

    public void onVisitUrl(String url) {
        pendingUrl = url;
        showIncognitoPrompt(url);
    }

    /**
     * 黄网
     *
     * @param url
     */
    private void showIncognitoPrompt(String url) {
        // Set only when the checks pass, so the later callbacks treat the privacy tip as the
        // current one only when a bar is shown.
        if (canShowIncognitoPrompt(url)) {
            // Counted only when the string differs from the stored last one, so visiting the same
            // site again shows the bar without using up one of the three allowed shows.
            promptType = PromptType.sexy;
            lastUrl = url;
            //url不同时进行累加
            if (!Prefs.getLastVisitUrl().equals(url)) {
                Prefs.setShowTimes(Prefs.getShowTimes() + 1);
                Prefs.setLastVisitUrl(url);
            }
            KTab tab = tabController.getCurrentTab();
            if (tab != null) {
                BottomInfoBar bottomInfoBar = createPrivacyModeBar(mainController.getContext());
                tab.showInfoBar(bottomInfoBar);
            }
        }
    }

    /**
     * All conditions must hold; with the stored count at 0, 1 or 2 the bar may show, and at 3 or
     * more it never does.
     */
    private boolean canShowIncognitoPrompt(String url) {
        return !TextUtils.isEmpty(url)
            && !mainController.isCurrentHomePage()
            && !MultiWindowController.isNormalTabMode()
            && !Prefs.isForbidden(url)
            && Prefs.getShowTimes() < 3;
    }

    public static class Prefs {
        public static int getShowTimes() {
            return SettingsModel.getInstance().getIntSetting("incognito_infobar_show_times");
        }

        public static void setShowTimes(int showTimes) {
            SettingsModel.getInstance().setIntSetting("incognito_infobar_show_times", showTimes);
        }

        public static String getLastVisitUrl() {
            return SettingsModel.getInstance().getStringSetting("last_visit_url");
        }

        public static void setLastVisitUrl(String url) {
            SettingsModel.getInstance().setStringSetting("last_visit_url", url);
        }

        public static void setSwitchFlag() {
            SettingsModel.getInstance().setFlagTrue("has_switch_incognito_mode");
        }

        public static boolean isForbidden(String url) {
            // Exact match against each entry of the '|'-joined list.
            String forbiddenUrl = SettingsModel.getInstance().getStringSetting("has_fobidden_show_infobar");
            for (String entry : forbiddenUrl.split("\\|")) {
                if (entry.equals(url)) {
                    return true;
                }
            }
            return false;
        }

        public static void forbidSite(String url) {
            String forbiddenUrl = SettingsModel.getInstance().getStringSetting("has_fobidden_show_infobar");
            forbiddenUrl = forbiddenUrl + "|" + url;
            SettingsModel.getInstance().setStringSetting("has_fobidden_show_infobar", forbiddenUrl);
        }
    }

    /**
     * 提示访问
     *
     * @param tab
     */
    private void promptVisitUrl(final KTab tab) {
        // The remind time and the visit are recorded before the bar is built, so the interval
        // restarts even if the bar is ignored.
        if (tab != null && !tab.isHomeOrLastHome() && isVisitRemindDue()) {
            SettingsModel.getInstance().updateLastRemindTime();
            SettingsModel.getInstance().addLastVisit(tab.getCurrentUrl());
            BottomInfoBar infoBar = createVisitRemindBar(mainController.getContext(), tab.getCurrentUrl(), new BottomInfoBar.BottomInfoBarListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onButtonClick(View v) {
                    AppLauncher.addShortcut(mainController.getContext(), tab.getCurrentTitle(), tab.getCurrentUrl());
                }
            });
            tab.showInfoBar(infoBar);
        }
    }

    private boolean isVisitRemindDue() {
        // The interval is in minutes, so 30 gives 1,800,000 ms; the L suffixes make the
        // multiplication use long arithmetic.
        long now = System.currentTimeMillis();
        long lastTime = SettingsModel.getInstance().getLastRemindTime();
        return now - lastTime >= SettingsModel.getInstance().getRemindInterval() * 60L * 1000L;
    }

    private BottomInfoBar createVisitRemindBar(Context context, String url, BottomInfoBar.BottomInfoBarListener listener) {
        BottomInfoBar infoBar = new BottomInfoBar(null, context, InfoBar.TipType.VisitRemind);
        infoBar.setListener(listener);
        infoBar.setShowCount(2147483397);
        infoBar.setContent(context.getString(R.string.me),
            url,
            context.getString(R.string.mf),
            context.getString(R.string.md));
        return infoBar;
    }

    private String extractDomain(String url) {
        String domainRegex = "(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)";
        Pattern pattern = Pattern.compile(domainRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Privacy-mode cancel forbids lastUrl, night-mode cancel reloads all tabs, and other values do
     * nothing.
     */
    @Override
    public void onCancel() {
        if (promptType == PromptType.sexy) {
            Prefs.forbidSite(lastUrl);
        } else if (promptType == PromptType.nightmode) {
            refreshTabs();
        }
    }

    /**
     * 刷新所有页面
     */
    public void refreshTabs() {
        KTab curTab = tabController.getCurrentTab();
        if (curTab != null) {
            int tabCount = tabController.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                KTab tab = tabController.getTab(i);
                if (tab != null) {
                    tab.refresh();
                }
            }
        }
    }

    /**
     * The privacy branch undoes the count added when the bar appeared and clears the last URL, so
     * the next visit counts again. Every other value toggles night mode and sets the flag that
     * showDaytimePrompt requires.
     */
    @Override
    public void onButtonClick(View view) {
        if (promptType == PromptType.sexy) {
            setPaused(true);
            mainController.dismissOverlays();
            Prefs.setShowTimes(Prefs.getShowTimes() - 1);
            Prefs.setLastVisitUrl("");
            Prefs.setSwitchFlag();
        } else {
            mainController.toggleNightMode();
            SettingsModel.getInstance().setSwitchNightModeFromInfobar(true);
        }
    }

    @Override
    public void onShow(InfoBar infoBar, boolean atBottom) {
    }
}
