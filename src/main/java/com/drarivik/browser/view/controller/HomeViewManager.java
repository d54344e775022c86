/*
 * Connects the main controller with whichever home view is attached. Most methods forward to the
 * home view only when one is set, and the delegate callbacks send link, tab and toolbar requests
 * back to the controller. setHomeView must run first, since it builds the top and bottom info bar
 * containers and registers this object as the view's delegate, data-loaded listener and, for a
 * HomeView, scroll listener. Once home data finishes loading, a background task decides whether to
 * offer the default-browser tip; its result is handled on the main thread, which posts the tip bar
 * onto the home view.
 */
package com.drarivik.browser.view.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.Tab;
import com.drarivik.browser.content.widget.infobar.BottomInfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarContainer;
import com.drarivik.browser.content.widget.infobar.SettingsListener;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.HomeScreenShotLoadManager;
import com.drarivik.browser.home.HomeViewDelegate;
import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.DisplayUtils;
import com.drarivik.util.log.Logger;
import com.telbenex.cc.R;

import java.util.Calendar;
import java.util.Vector;

public class HomeViewManager implements HomeViewDelegate, HomeView.OnMoveScrollStateListener, HomeViewBase.OnHomeDataLoadedListener {
    private final Context context;
    private HomeViewBase homeView = null;

    /**
     * Set when a check first passes all conditions, so later data loads in this instance never add
     * the tip again; nothing here clears it.
     */
    private boolean tipChecked = false;
    /**
     * Reported through isDefaultBrowserTipShown; set when the tip bar is built and cleared only by
     * resetDefaultBrowserTip, independently of tipChecked.
     */
    private boolean defaultBrowserTipShown = false;

    /**
     * Both containers stay null until setHomeView creates them; showDefaultBrowserTip reads both,
     * so it depends on that call having happened.
     */
    private InfoBarContainer topInfoBarContainer;
    private InfoBarContainer bottomInfoBarContainer;
    private BottomInfoBar defaultBrowserTipBar;

    private final MainController mainController;

    /**
     * Runs the eligibility test off the main thread, then handles the result in onPostExecute on
     * the main thread, where tipChecked is read and written.
     */
    private class CheckDefaultBrowserTask extends AsyncTask<Intent, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Intent... params) {
            return checkShouldShowTip(params);
        }

        /**
         * Returns true only when an intent array was passed, this is not the first launch, the app
         * is not the default browser, and the stored tip time is at or before the current clock in
         * milliseconds; for example, a stored 1000 against a clock of 2000 passes, and a stored
         * 3000 fails.
         */
        protected Boolean checkShouldShowTip(Intent... params) {
            if (params == null)
                return false;

            if (AppEnvironment.isFirstLaunch())
                return false;

            //已经是系统默认浏览器
            if (BrowserUtils.isDefaultBrowser(mainController.getActivity()))
                return false;

            if(SettingsModel.getInstance().getTripsSetDefaultOpenTime() <= Calendar.getInstance().getTimeInMillis()){
                return true;
            }else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTipCheckResult(result);
        }

        protected void onTipCheckResult(Boolean showTip){
            super.onPostExecute(showTip);

            // The tip also needs a Wi-Fi-like network when the result arrives; if this test fails,
            // tipChecked stays false, so a later data load can try again.
            if (showTip && !tipChecked && NetworkStateObserver.isOnWifiLikeNetwork(context)) {
                tipChecked = true;
                showDefaultBrowserTip();
            }
        }
    }

    private void showDefaultBrowserTip() {
        if (homeView == null)
            return;

        // Posted to the home view's queue so the bar is built after the current work; the tip is
        // skipped whenever the top container already holds any info bar.
        homeView.post(new Runnable() {
            @Override
            public void run() {
                if (!topInfoBarContainer.hasInfoBars()) {
                    defaultBrowserTipShown = true;
                    defaultBrowserTipBar = new BottomInfoBar(null, context, InfoBar.InfoBarType.DefaultBrowserTip);
                    // One SettingsListener serves as both the bar's action listener and its show
                    // listener.
                    SettingsListener listener = new SettingsListener(defaultBrowserTipBar);
                    defaultBrowserTipBar.setListener(listener);
                    defaultBrowserTipBar.setOnShowListener(listener);
                    defaultBrowserTipBar.setPosition(Tip_Position);
                    defaultBrowserTipBar.setDefaultContent(null, context.getString(R.string.dj),
                            context.getString(R.string.qj),
                            context.getString(R.string.gj));
                    defaultBrowserTipBar.setReplaceContent(null, context.getString(R.string.dk), null,
                            context.getString(R.string.d4));
                    // The tip goes into the bottom container, even though only the top container
                    // was checked for existing bars.
                    bottomInfoBarContainer.addInfoBar(defaultBrowserTipBar);
                }
            }
        });
    }

    public HomeViewManager(MainController controller) {
        mainController = controller;
        // The context is taken once from the controller and reused for strings, network checks and
        // bar creation.
        context = mainController.getContext();
    }

    private static final int Tip_Position = 0x7FFFFF9B;

    public InfoBarContainer getBottomInfoBarContainer() {
        return bottomInfoBarContainer;
    }

    public InfoBarContainer getContentInfoBarContainer() {
        return topInfoBarContainer;
    }

    public void setHomeTranslationX(final float x){
        if(null != homeView){
            homeView.setTranslationX(x);
        }
    }

    public void setHomeVisibility(int visibility) {
        if(null != homeView){
            homeView.setVisibility(visibility);
        }
    }

    public void addQuickSite(Intent it) {
        if(null != homeView){
            homeView.addQuickSite(it);
        }
    }

    /**
     * Ignored for a null view, for the view already attached, or without a controller. The
     * previous view is destroyed before the swap, and both containers are rebuilt around the new
     * view, so bars added earlier are no longer reachable through this manager's getters.
     */
    public void setHomeView(HomeViewBase homeView) {
        if(null != mainController && homeView != null && homeView != this.homeView){
            if(null != this.homeView){
                this.homeView.onDestroy();
            }
                this.homeView = homeView;
                this.homeView.setDelegate(this);

                topInfoBarContainer = new InfoBarContainer(mainController.getActivity(), this.homeView.getContainer(), true);
                bottomInfoBarContainer = new InfoBarContainer(mainController.getActivity(), this.homeView.getInfoBarContainer(), true);

                this.homeView.setDataLoadedListener(this);
                if (this.homeView instanceof HomeView) {
                    ((HomeView)this.homeView).setOnMoveScrollStateListener(this);
                }
        }
    }

    public void resetHomeState(final Object state){
        if(null != homeView)
            homeView.restoreState(state);
    }

    /**
     *
     * 打开一个新的网页
     */
    @Override
    public void openUrl(String url) {
        mainController.openUrl(new UrlData(url), 0, 2);
    }

    public void updateHistory(Vector<HistoryItem> histories) {
        if(null != homeView)
            homeView.onHistoryUpdated(histories);
    }

    @Override
    public void onGridEditModeChanged(boolean gridMode) {
        if(null != homeView)
            homeView.PrepareForHomeViewGridEditMode(gridMode);

        // Entering grid edit mode re-shows the current tab; leaving it takes no further action
        // here.
        if(null != mainController){
            if(gridMode){
                syncHomeWithCurrentTab();
            }else if(!mainController.isToolbarVisible()){
            }
        }
    }

    public void onHomeShown(){


    }

    /**
     *
     * @param data
     * @return 总是返回true
     */
    public boolean setHomeData(HomeDataCache data){
        if(null != homeView)
            homeView.setData(data);
        return true;
    }

    public void setHomeTranslationY(final float y){
        if(null != homeView){
            homeView.setTranslationY(y);
        }
    }

    @Override
    public void loadUrl(String url) {
        mainController.loadUrl(url, false);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if(null != mainController){
            // The requested toolbar visibility is routed through the controller's timer callback.
            mainController.onTimerFired(visible);
        }
    }

    public int getHomeVisibility() {
        if(null != homeView)
            return homeView.getVisibility();
        // With no home view attached, the view is reported as GONE, so callers treat a missing
        // view as hidden.
        return View.GONE;
    }

    public void syncHomeWithCurrentTab() {
        // Does nothing unless a refresh is needed, a tab controller exists and it has a current
        // tab; the tab is prepared before it is shown.
        if(BrowserUtils.shouldRefreshTabView()){
            final KTabController tabController = mainController.getTabController();
            if(null != tabController){
                final Tab currentTab = tabController.getCurrentTab();
                if(null != currentTab){
                    mainController.prepareTab(currentTab);
                    mainController.showTab(currentTab);
                }
            }
        }
    }

    /**
     *
     * 在新标签页中打开网页
     */
    @Override
    public void openInNewTab(String url) {
        mainController.openInNewTab(url);
    }

    public void enterHomePageMode(final boolean enterHome) {
        if(null != homeView)
            homeView.EnterHomePage(enterHome);
    }

    /**
     * Pairs with resetHomeState; returns null when no view is attached, and that null is then
     * passed nowhere, since resetHomeState also needs a view.
     */
    public Object saveHomeState() {
        if(null != homeView)
            return homeView.saveState();
        return null;
    }

    /**
     *
     * 在后台打开一个新的网页
     */
    @Override
    public void openUrlInBackground(String url) {
        mainController.openInBackground(url);
    }

    public void setDragBlocked(boolean block){
        if(null != homeView){
            homeView.setDragGridViewBlocked(block);
        }
    }

    /**
     * 截取失败或主页尚未布局时返回null
     * @return 返回主页的缩略图
     */
    public Bitmap captureHomeScreenshot() {
        Bitmap bmp = null;
        // A zero width or height means layout has not run, so no bitmap is attempted.
        if(null != homeView
                && homeView.getWidth() != 0 && homeView.getHeight() != 0 /* 布局尚未完成 */){
            final View v = homeView.findViewById(R.id.ml);

            try {
                // Draws the child view onto an opaque RGB_565 bitmap, then crops a 55 dp band off
                // the top; for example, at 3 px per dp a 1080x1920 view yields a 1080x1755 image.
                Bitmap full = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);

                Canvas c = new Canvas(full);
                // Filled white first, so any area the view leaves undrawn comes out white.
                c.drawColor(0xFFFFFFFF);
                v.draw(c);
                bmp = Bitmap.createBitmap(full, 0, DisplayUtils.dpToPx(55.0F), v.getWidth(), v.getHeight() - DisplayUtils.dpToPx(55.0F));
            } catch (OutOfMemoryError ooe) {
                // 图片截取OOM时直接放弃截取
            } catch (NullPointerException npe){
                // 截取失败时放弃截取
            }
        }

        return bmp;
    }

    public void loadScreenShot() {
        HomeScreenShotLoadManager.getInstance().release();
    }

    /**
     * Notifies the controller first, then reloads the search engine logo and re-enters home page
     * mode based on whether the view is currently visible.
     */
    public void refreshHomePage() {
        if(null != mainController){
            mainController.onHomePageRefresh();
        }
        if(null != homeView){
            homeView.updateSearchEnginLogo(false);
            homeView.EnterHomePage(homeView.getVisibility() == View.VISIBLE);
        }
    }

    public void enableQuickSiteAdd() {
        if(null != homeView){
            homeView.enableQuickAccessAdd();
        }
    }

    public HomeViewBase getHomeView(){
        return this.homeView;
    }

    /**
     * Same re-entry as refreshHomePage, without notifying the controller or reloading the logo.
     */
    public void refreshHomePageState() {
        if(null != homeView){
            homeView.EnterHomePage(homeView.getVisibility() == View.VISIBLE);
        }
    }

    public boolean isDefaultBrowserTipShown() {
        return defaultBrowserTipShown;
    }

    /**
     * Clears only the shown flag; tipChecked stays set, so this alone never brings the tip back.
     */
    public void resetDefaultBrowserTip() {
        defaultBrowserTipShown = false;
    }

    public boolean isGridEditMode() {
        if(null != homeView){
            return homeView.isGridEditStatus();
        }

        return false;
    }

    public void resetGridEditMode(){
        if(null != homeView){
            homeView.resetGridEditStatus();
        }
    }

    @Override
    public void onHomeDataLoaded() {
        Logger.debug("_tag", "onHomeDataLoaded");

        // Each data load starts a new check on the shared thread pool with the activity's current
        // intent; repeated positive results are filtered by tipChecked.
        new CheckDefaultBrowserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainController.getActivity().getIntent());
    }

    @Override
    public void onMoveOrScrollEnd() {
        // The end of a drag or scroll on the home view restores the controller's full-screen
        // state.
        mainController.resetFullScreen();
    }
}
