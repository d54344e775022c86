/*
 * Connects the home screen view to the browser's main controller. The view's delegate,
 * data-loaded, and scroll callbacks are routed into tab opening, animation, and full-screen calls.
 * The controller also forwards state, data, visibility, and transform calls to the view while one
 * is attached. When home data finishes loading, a background task decides whether to offer the
 * default-browser tip, and the tip is then posted to the view's thread. The `setHomeView` call
 * must come first: until then, most forwarding methods do nothing, and the two info bar container
 * getters return null.
 */
package com.drarivik.browser.view.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.content.widget.infobar.BottomInfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarContainer;
import com.drarivik.browser.content.widget.infobar.SettingsListener;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.HomeScreenShotLoadManager;
import com.drarivik.browser.home.HomeViewDelegate;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.NightModeManager;
import com.drarivik.browser.utils.ScreenUtils2;
import com.telbenex.cc.R;

import java.util.Calendar;
import java.util.Vector;

public class HomeController implements HomeViewDelegate,
        HomeView.OnMoveScrollStateListener, HomeViewBase.OnHomeDataLoadedListener {
    private final MainController mainController;
    /**
     * Holds the last tip built by `showDefaultBrowserTip`, kept so it stays reachable after being
     * handed to `infoBarContainer`.
     */
    private BottomInfoBar defaultBrowserTip;
    private HomeViewBase homeView = null;
    /**
     * Set once the tip has been requested, so later data loads on this controller never request it
     * again.
     */
    private boolean defaultTipShown = false;
    /**
     * Set when the tip is actually added, and cleared only by `resetDefaultTip`; it is independent
     * of `defaultTipShown`.
     */
    private boolean defaultTipShowing = false;
    private final Context context;
    /**
     * Both are rebuilt on every accepted `setHomeView`, so they always wrap the current view's
     * containers.
     */
    private InfoBarContainer infoBarContainer, contentInfoBarContainer;

    public HomeController(final MainController mainController) {
        this.mainController = mainController;
        this.context = mainController.getContext();
    }

    public void setHomeView(HomeViewBase homeView) {
        // Null or repeated views are ignored, so re-attaching the same view does not destroy it or
        // rebuild its containers.
        if (mainController == null || homeView == null
                || homeView == this.homeView) {
            return;
        }
        // The previous view is destroyed before the swap, so it receives no further calls from
        // this controller.
        if (this.homeView != null) {
            this.homeView.onDestroy();
        }
        this.homeView = homeView;
        homeView.setDelegate(this);
        contentInfoBarContainer = new InfoBarContainer(
                mainController.getActivity(), this.homeView.getContainer(),
                true);
        infoBarContainer = new InfoBarContainer(mainController.getActivity(),
                this.homeView.getInfoBarContainer(), true);

        homeView.setDataLoadedListener(this);

        // Only the `HomeView` subtype reports move/scroll ends; other views never trigger
        // `onMoveOrScrollEnd`.
        if (this.homeView instanceof HomeView) {
            ((HomeView) homeView).setOnMoveScrollStateListener(this);
        }
    }

    public InfoBarContainer getContentInfoBarContainer() {
        return contentInfoBarContainer;
    }

    public InfoBarContainer getInfoBarContainer() {
        return infoBarContainer;
    }

    @Override
    public void openUrl(String url) {
        final UrlData data = new UrlData(url);
        mainController.openTabWithReport(data, 0, 2);

    }

    @Override
    public void openInNewTab(String url) {
        mainController.openUrl(url, false);
    }

    @Override
    public void openUrlInBackground(String url) {
        mainController.openInBackgroundWithBanner(url);

    }

    @Override
    public void openInIncognito(String url) {
        mainController.openInIncognito(url);
    }

    @Override
    public void onHomeDataLoaded() {
        BrowserLog.debug("_tag", "onHomeDataLoaded");
        // The eligibility check reads settings and the default-browser state off the UI thread,
        // passing the activity's launch intent only so the null check has an argument.
        new DefaultBrowserTipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainController.getActivity().getIntent());
    }

    public int getVisibility() {
        // With no attached view, this reports `View.GONE`, so callers treat the home page as
        // hidden.
        return homeView == null ? View.GONE : homeView.getVisibility();
    }

    public Object saveState() {
        return homeView == null ? null : homeView.saveState();
    }

    public void restoreState(Object state) {
        if (homeView != null) {
            homeView.restoreState(state);
        }
    }

    public Bitmap getScreenshot() {
        // A zero-sized view has not been laid out yet, so no capture is attempted.
        if (homeView == null || homeView.getWidth() == 0
                || homeView.getHeight() == 0)
            return null;

        Bitmap bitmap = null;
        View vRealContent = homeView.findViewById(R.id.ml);
        // A missing or too small content view, or low memory, yields null instead of an exception.
        try {
            Bitmap temp = Bitmap.createBitmap(vRealContent.getWidth(),
                    vRealContent.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(temp);

            // The RGB_565 bitmap has no alpha, so it is filled white first to keep transparent
            // areas from turning black.
            canvas.drawColor(0xffffffff);
            vRealContent.draw(canvas);
            // The top 55 dp strip is cut off. For example, if `dpToPx(55)` is 165 px, a 1080x1920
            // content view yields a 1080x1755 bitmap.
            bitmap = Bitmap.createBitmap(temp, 0, ScreenUtils2.dpToPx(55.0F),
                    vRealContent.getWidth(), vRealContent.getHeight()
                            - ScreenUtils2.dpToPx(55.0F));
        } catch (NullPointerException e) {
            bitmap = null;
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (IllegalArgumentException e) {
            bitmap = null;
        }
        return bitmap;
    }

    public void refreshScreenShot() {
        HomeScreenShotLoadManager.getInstance().reset();
    }

    public void onHomeShown() {
        if (mainController != null) {
            mainController.refreshHomePage();
        }
        if (homeView != null) {
            homeView.updateSearchEnginLogo(false);
            // The view is told whether it is currently visible, after the main controller has
            // refreshed the home page.
            homeView.EnterHomePage(homeView.getVisibility() == View.VISIBLE);
        }
    }

    public boolean setHomeData(HomeDataCache data) {
        if (homeView != null) {
            homeView.setData(data);
        }
        // This always returns true, whether or not a view took the data.
        return true;
    }

    public void updateHistory(Vector<HistoryItem> items) {
        if (homeView != null) {
            homeView.onHistoryUpdated(items);
        }
    }

    public void addQuickSite(Intent in) {
        if (homeView != null) {
            homeView.addQuickSite(in);
        }
    }

    public void setVisibility(int visible) {
        if (homeView != null) {
            homeView.setVisibility(visible);
        }
    }

    public void setTranslationX(float x) {
        if (homeView != null) {
            homeView.setTranslationX(x);
        }
    }

    public void setTranslationY(float y) {
        if (homeView != null) {
            homeView.setTranslationY(y);
        }
    }

    public void enableQuickAccessAdd() {
        if (homeView != null) {
            homeView.enableQuickAccessAdd();
        }
    }


    /**
     * Intentionally empty; idle notifications need no handling here.
     */
    public void onHomeIdle() {
    }

    /**
     * Runs the tip eligibility check on a pool thread and acts on the result back on the UI thread
     * via `onPostExecute`.
     */
    private class DefaultBrowserTipTask extends AsyncTask<Intent, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Intent... params) {
            return checkTipEligibility(params);
        }

        protected Boolean checkTipEligibility(Intent... params) {
            // The tip is refused on a first launch or when this app is already the default
            // browser. Otherwise, it is due once the stored open time is at or before now, so a
            // stored time one second in the future yields false.
            if (params == null) return false;
            if (AppEnvironment.isFirstLaunch()) return false;
            if (BrowserUtils.isDefaultBrowser(mainController.getActivity())) return false;
            if (SettingsModel.getInstance().getTripsSetDefaultOpenTime()
                    <= Calendar.getInstance().getTimeInMillis()) {
                return true;
            }
            return false;
        }

        protected void onTipCheckDone(Boolean tipNeeded) {
            super.onPostExecute(tipNeeded);
            // The tip is requested only in day mode and only once per controller; a check that
            // passes in night mode leaves `defaultTipShown` false, so a later data load can try
            // again.
            if (tipNeeded && !defaultTipShown && NightModeManager.getInstance().isDayMode()) {
                defaultTipShown = true;
                showDefaultBrowserTip();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTipCheckDone(result);
        }
    }

    private void showDefaultBrowserTip() {
        if (homeView != null) {
            // Posting runs the setup on the view's thread after pending layout work.
            homeView.post(new Runnable() {

                @Override
                public void run() {
                    // The check looks at the content container, but the tip is added to the
                    // separate info bar container.
                    if (!contentInfoBarContainer.hasCurrentInfoBar()) {
                        defaultTipShowing = true;
                        defaultBrowserTip = new BottomInfoBar(null, context, InfoBar.TipType.DefaultBrowserTip);
                        SettingsListener settingsListener = new SettingsListener(defaultBrowserTip);
                        defaultBrowserTip.setListener(settingsListener);
                        defaultBrowserTip.setShowListener(settingsListener);
                        defaultBrowserTip.setShowCount(2147483547);
                        defaultBrowserTip.setContent(null, context.getString(R.string.dj),
                                context.getString(R.string.qj), context.getString(R.string.gj));
                        defaultBrowserTip.setReplaceContent(null,
                                context.getString(R.string.dk),
                                null, context.getString(R.string.d4));

                        infoBarContainer.addInfoBar(defaultBrowserTip);
                    }
                }
            });
        }
    }

    public boolean isDefaultTipShowing() {
        return defaultTipShowing;
    }

    public void resetDefaultTip() {
        defaultTipShowing = false;
    }

    public boolean isGridEditMode() {
        return homeView != null ? homeView.isGridEditStatus() : false;
    }

    public void resetGridEditStatus() {
        if (homeView != null)
            homeView.resetGridEditStatus();
    }

    @Override
    public void onGridEditModeChanged(final boolean isEditMode) {
        if (homeView != null) {
            homeView.PrepareForHomeViewGridEditMode(isEditMode);
        }
        if (mainController != null) {
            if (isEditMode) {
                // Entering grid edit mode rebuilds the current tab's view through
                // `refreshCurrentTab`.
                refreshCurrentTab();
            } else if (!mainController.isMenuShowing()) {
            }
        }
    }

    public void refreshCurrentTab() {
        // The view is removed and then shown again, which rebuilds it; nothing happens unless
        // `BrowserUtils` asks for a refresh and a current tab exists.
        if (BrowserUtils.shouldRefreshTabView()) {
            KTabController tabController = mainController.getTabController();
            if (tabController != null) {
                KTab currentTab = tabController.getCurrentTab();
                if (currentTab != null) {
                    mainController.removeTabView(currentTab);
                    mainController.showTab(currentTab);
                }
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Home loading state is mirrored into the main controller's animating flag.
        if (mainController != null)
            mainController.setAnimating(isLoading);
    }

    public HomeViewBase getHomeView() {
        return homeView;
    }

    @Override
    public void onMoveOrScrollEnd() {
        // Finishing a move or scroll on the home view drops the browser out of full-screen mode.
        mainController.exitFullScreen();
    }

    public void refreshHomePage() {
        if (homeView != null) {
            // Unlike `onHomeShown`, this skips the main controller refresh and the search engine
            // logo update.
            homeView.EnterHomePage(homeView.getVisibility() == View.VISIBLE);
        }
    }

    public void enterHomePage(boolean inHome) {
        if (homeView != null) {
            homeView.EnterHomePage(inHome);
        }
    }

    public void setDragBlocked(boolean isBlocked) {
        if (homeView != null) {
            homeView.setDragGridViewBlocked(isBlocked);
        }
    }
}
