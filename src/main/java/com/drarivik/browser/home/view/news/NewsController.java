/*
 * Drives the in-browser news flow for each browser tab: a home view, a news list, and news detail
 * pages that open as web pages in the tab. Each tab gets a TabHistory with a back stack and a
 * forward stack of Stage values, its current stage, the news item it last reported and its own
 * detail report. The news container view, the list view and the list report mLReport are shared,
 * and the container and list view belong to whichever tab mTab names. openNewsList, openNewsDetail
 * and executeBack/Forward/Home update the stacks, slide the list and home views, and tell the
 * ControllerListener through changeStage. Report calls follow a pause-then-stop and
 * start-then-resume order.
 */
package com.drarivik.browser.home.view.news;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.KTab;
import com.drarivik.browser.env.LanguageCountry;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.CloudConfig;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.pbnews.interfaces.INewsPageController;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.BrowserMainView;
import com.drarivik.pbnews.model.NewsRequest;
import com.drarivik.pbnews.interfaces.INewsProvider;
import com.telbenex.cc.R;
import com.news.news.NewsItem;
import com.drarivik.util.log.Logger;
import com.news.ui.KNewsContentListView;
import com.news.ui.DetailReport;
import com.news.ui.ListReport;
import com.news.ui.ReportStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsController {

    private static final String TAG = "NewsController";

    /**
     * News counts as available only when the user has not disabled it and the cloud config enables
     * it; the locale support check runs only after both of those pass.
     */
    public static boolean isNewsAvailable() {
        boolean enable = false;
        if (!SettingsModel.getInstance().isNewsDisabled() &&
                CloudConfig.isNewsEnabled()) {
            enable = LanguageCountry.getCurrent().supportsNews();
        }
        return enable;
    }

    /**
     * Adds the module setting and the region check on top of isNewsAvailable; the && chain stops
     * at the first false value, left to right.
     */
    public static boolean isModuleAvailable(final Context context) {
        return SettingsModel.getInstance().isNewsModuleEnabled() && LanguageCountry.isNewsRegion(context)
                && isNewsAvailable();
    }

    public static void clearNewsReport() {
        KNewsContentListView.getSeenNewsMapInstance().clear();
    }

    /**
     * LAST_HOME marks a home view reached through goHome; executeOpenPage unwinds the whole
     * history of a tab left on it.
     */
    public static enum Stage {
        HOME, LIST, DETAILS, LAST_HOME,
    }

    /**
     * goHome reports Action.BACK, not HOME.
     */
    public static enum Action {
        BACK, FORWARD, HOME,
    }

    /**
     * switchTab, executeOpenPage and changeStage fire these callbacks, and each one checks for a
     * null listener first.
     */
    public static interface ControllerListener {
        public void onSwitchTab(KTab newTab);

        public void onOpenAndShowTab(KTab newTab);

        public void onCurrentStageChanged(KTab tab, Action action, Stage prev,
                                          Stage now);
    }

    /**
     * A single list report shared by every tab: changeStage stops it when leaving LIST and resumes
     * it from STOPPED when entering LIST, and onTabPause/onTabResume pause and resume it.
     */
    public ListReport mLReport = new ListReport();

    /**
     * goBack, goForward and goHome fill this without notifying anyone; commitStageResult later
     * hands it to changeStage, so a caller can choose when the listener hears of the move.
     */
    public static class StageResult {
        public KTab mTab;
        public Action mAction;
        public Stage mPrev;
        public Stage mNow;
    }

    /**
     * The last element of mBackList is the page shown now. goBack moves it to mForwardList and
     * goForward moves it back, so the top of each list is the next page in that direction.
     * mCurNews and mReport follow the detail page for reporting.
     */
    private final class TabHistory {
        public List<Stage> mBackList = new ArrayList<Stage>();
        public List<Stage> mForwardList = new ArrayList<Stage>();
        public Stage mCurStage = Stage.HOME;
        public NewsItem mCurNews;
        public DetailReport mReport = new DetailReport();
    }

    private MainController mMainController;
    private NewsView mNewsContainer;
    private NewsListView mNewsListView;

    private BrowserMainView mNewsLayout;
    private ControllerListener mControllerListener;
    private HomeView mHomeView;

    /**
     * checkTab creates entries lazily and closeTab removes them; lookups go through KTab's
     * equals/hashCode.
     */
    HashMap<KTab, TabHistory> mTabs = new HashMap<KTab, TabHistory>();

    private INewsProvider mNewsProvider;
    private ArrayList<NewsRequest> mInterestedFeeds;
    /**
     * The tab that owns the shared container and list view; executeBack/Forward/Home do nothing
     * for any other tab.
     */
    private KTab mTab;

    private HashMap<String, INewsPageController.OnNewsLoaded> mCallback = new HashMap<String, INewsPageController.OnNewsLoaded>(
            10);

    @NonNull
    private EventBus mEventBus;

    /**
     * The home view is fetched here, but the news container is only built on the first
     * openNewsList.
     */
    public NewsController(BrowserMainView newsLayout, MainController mainController) {
        mNewsLayout = newsLayout;
        mMainController = mainController;
        mEventBus = mMainController.getEventBus();
        initHomeView();

    }

    /**
     * Notifies the listener first, then updates the list report. Leaving LIST pauses a started
     * report, and the second check then sees the PAUSE it just set and stops it. Entering LIST
     * from another stage resumes a stopped report. A LIST to LIST move takes only the leaving
     * branch.
     */
    private void changeStage(KTab tab, Action action, Stage prev, Stage now) {
        if (mControllerListener != null) {
            mControllerListener.onCurrentStageChanged(tab, action, prev, now);
        }
        if (prev==Stage.LIST) {
            if(mLReport.getState()== ReportStatus.State.STARTED){
                mLReport.pause();
            }
            if (mLReport.getState() == ReportStatus.State.PAUSE) {
                mLReport.stop();
            }
        }else if(now==Stage.LIST){
            if (mLReport.getState() == ReportStatus.State.STOPPED) {
                mLReport.resume();
            }
        }


    }

    /**
     * Needs a non-empty back list; executeBack and clearHistory check this before calling. Returns
     * true only when the top was LIST, meaning the list view slid out; every other branch clears
     * listMoved. Example: back [LIST, DETAILS] pops DETAILS, the entry at index-2 is LIST, so the
     * list slides back in and newStage is LIST. The stacks end as back [LIST] and forward
     * [DETAILS].
     */
    private boolean goBack(KTab tab, boolean animate, StageResult evt) {
        boolean listMoved = true;
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        int index = tabHistory.mBackList.size();
        Stage curTop = tabHistory.mBackList.get(index - 1);
        Stage newStage = null;
        if (curTop == Stage.LIST) {//列表返回首页
            if (animate && mNewsListView != null) {
                mNewsListView.outToRightAnim();
            }
            initHomeView();
            if (animate && mHomeView != null) {
                    mHomeView.enterFromLeftAnim();
            }
            if(mNewsListView!=null){
            mNewsListView.reportLastShow();}
            newStage = Stage.HOME;
        } else if (curTop == Stage.DETAILS) {
            // A detail opened from the home view sits alone on the back list, because
            // openNewsDetail cleared it, or sits directly above HOME; either way, going back lands
            // on HOME rather than on the list.
            if (index == 1 || (tabHistory.mBackList.get(index - 2) == Stage.HOME)) {//第一个是详情，直接跳到首页
                initHomeView();
                if (animate && mHomeView != null) {
                    mHomeView.enterFromLeftAnim();
                }
                newStage = Stage.HOME;
            } else {
                if (animate && mNewsListView != null) {
                    mNewsListView.enterFromLeftAnim();
                }
                newStage = Stage.LIST;
            }
            //从详情返回回来，需要暂停并停止详情上报。
            if (tabHistory.mReport.getState() == ReportStatus.State.STARTED) {
                pauseReport(tab);
            }
            if (tabHistory.mReport.getState() == ReportStatus.State.PAUSE) {
                stopReport(tab);
                listMoved = false;
            }
            listMoved = false;
        } else if (curTop == Stage.HOME || curTop == Stage.LAST_HOME) {
            //首页后退
            Stage top = tabHistory.mBackList.get(index - 2);
            // The entry below the home marker becomes current: LIST slides the list back in,
            // DETAILS only sets the stage, and any other value leaves newStage null.
            if (top == Stage.LIST) {
                if (animate && mNewsListView != null) {
                    mNewsListView.enterFromLeftAnim();
                }
                newStage = Stage.LIST;

            } else if (top == Stage.DETAILS) {

                newStage = Stage.DETAILS;
            }

            initHomeView();
            if (animate && mHomeView != null) {
                    mHomeView.outToRightAnim();
            }
            listMoved = false;
        } else {
            listMoved = false;
        }
        // The popped stage is pushed onto the forward list, so goForward can replay it.
        tabHistory.mBackList.remove(curTop);
        tabHistory.mForwardList.add(curTop);
        if (mNewsContainer != null)
            mNewsContainer.setVisibility(View.VISIBLE);

        evt.mTab = tab;
        evt.mAction = Action.BACK;
        // mPrev is read before mCurStage is overwritten, so the listener gets both the old and the
        // new stage.
        evt.mPrev = tabHistory.mCurStage;
        evt.mNow = newStage;
        tabHistory.mCurStage = newStage;
        return listMoved;
    }

    /**
     * Mirrors goBack: needs a non-empty forward list, and moves its top onto the back list as the
     * current page. Returns true for LIST, and for a home stage whose predecessor is LIST.
     * Example: forward [DETAILS] and back [LIST] slide the list out to the left and restart a
     * stopped detail report, leaving back [LIST, DETAILS].
     */
    private boolean goForward(KTab tab, boolean animate, StageResult evt) {
        boolean listMoved = true;
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        int index = tabHistory.mForwardList.size();
        Stage curTop = tabHistory.mForwardList.get(index - 1);
        Stage newStage = null;
        if (curTop == Stage.LIST) {
            if (animate && mNewsListView != null) {
                mNewsListView.enterFromRightAnim();
            }
            initHomeView();
            if (animate && mHomeView != null) {
                    mHomeView.outToLeftAnim();
            }
            newStage = Stage.LIST;
        } else if (curTop == Stage.DETAILS) {
            // With an empty back list the detail was opened from home, so home slides out and the
            // list is hidden. With a LIST below it, only the list slides out.
            if (mNewsListView != null || tabHistory.mBackList.size() == 0) {
                if (tabHistory.mBackList.size() == 0) {
                    //如果之前没走过列表页，则直接消失
                    if (mNewsListView != null)
                        mNewsListView.setVisibility(View.GONE);

                    initHomeView();
                    if (animate && mHomeView != null) {
                            mHomeView.outToLeftAnim();
                    }
                } else if (tabHistory.mBackList.get(tabHistory.mBackList.size() - 1) == Stage.LIST) {
                    if (animate && mNewsListView != null) {
                        mNewsListView.outToLeftAnim();
                    }
                }
            }
            newStage = Stage.DETAILS;
            //前进到新闻详情，需要开启上报
            if (tabHistory.mReport.getState() == ReportStatus.State.STOPPED) {
                // Reuses mCurNews, the item stored by the last startReport, since the forward list
                // holds only stages and not news items.
                startReport(tab, tabHistory.mCurNews);
                resumeReport(tab);
                listMoved = false;
            }
            listMoved = false;

        } else if (curTop == Stage.HOME || curTop == Stage.LAST_HOME) {
            if (tabHistory.mBackList.get(tabHistory.mBackList.size() - 1) == Stage.LIST) {
                if (animate && mNewsListView != null) {
                    mNewsListView.outToLeftAnim();
                }
            } else {
                if (mNewsListView != null) {
                    mNewsListView.setVisibility(View.GONE);
                }
                listMoved = false;
            }
            initHomeView();
            if (animate && mHomeView != null) {
                mHomeView.enterFromRightAnim();
            }
            // Using curTop keeps HOME and LAST_HOME apart, so a replayed goHome still reads as
            // LAST_HOME.
            newStage = curTop;
        } else {
            listMoved = false;
        }
        tabHistory.mForwardList.remove(curTop);
        tabHistory.mBackList.add(curTop);
        if (mNewsContainer != null)
            mNewsContainer.setVisibility(View.VISIBLE);
        evt.mTab = tab;
        evt.mAction = Action.FORWARD;
        evt.mPrev = tabHistory.mCurStage;
        evt.mNow = newStage;
        tabHistory.mCurStage = newStage;
        return listMoved;
    }

    /**
     * Works on mTab, which executeHome has already matched against the caller's tab. It pushes
     * LAST_HOME instead of popping and clears the forward list, so home becomes a new page on top
     * of the history. Returns true only when the list slid out.
     */
    private boolean goHome(StageResult evt) {
        checkTab(mTab);
        TabHistory tabHistory = mTabs.get(mTab);
        int bk = tabHistory.mBackList.size();
        boolean listMoved = true;
        if (tabHistory.mBackList.get(bk - 1) == Stage.LIST) {
            mNewsListView.outToLeftAnim();
        } else {
            if (mNewsListView != null)
                mNewsListView.setVisibility(View.GONE);
            listMoved = false;
        }
        initHomeView();
        mHomeView.enterFromRightAnim();
        tabHistory.mBackList.add(Stage.LAST_HOME);
        tabHistory.mForwardList.clear();
        evt.mTab = mTab;
        evt.mAction = Action.BACK;
        evt.mPrev = tabHistory.mCurStage;
        evt.mNow = Stage.LAST_HOME;
        tabHistory.mCurStage = Stage.LAST_HOME;
        return listMoved;
    }

    /**
     * Caches the home view from MainController on first use; later calls do nothing.
     */
    private void initHomeView() {
        if (mHomeView == null)
            mHomeView = (HomeView) mMainController.getHomeView();
    }

    /**
     * The container is inserted at the index of R.id.a3t, which pushes that view one slot later,
     * so the container is drawn beneath it. If the view is not found, indexOfChild gives -1 and
     * addView appends the container at the end.
     */
    private void initNewsContainer() {
        mNewsContainer = new NewsView(mMainController.getContext());
        setMarginTop(mNewsContainer);
        //把新闻View插入到R.id.a3t所在的位置
        int insertIndex = mNewsLayout.indexOfChild(mNewsLayout.findViewById(R.id.a3t));
        mNewsLayout.addView(mNewsContainer, insertIndex);
    }

    /**
     * getDimension returns pixels as a float; the cast truncates.
     */
    private void setMarginTop(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        //设置margin
        params.topMargin = (int) mMainController.getContext().getResources().getDimension(R.dimen.a4);
        params.bottomMargin = (int) mMainController.getContext().getResources().getDimension(R.dimen.bz);
        view.setLayoutParams(params);
    }


    public boolean canGoBackward(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        return tabHistory.mBackList.size() > 0;
    }

    /**
     * A DETAILS entry on top defers to the tab's own web history, since the detail is a page
     * loaded in the tab; any other stage allows going forward.
     */
    public boolean canGoForward(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        int index = tabHistory.mForwardList.size();
        boolean canGo = false;
        if (index > 0) {
            Stage top = tabHistory.mForwardList.get(index - 1);
            canGo = true;
            if (top == Stage.DETAILS)//状态到详情页面，需要处理下。
                canGo = tab.canGoForward();
        }

        return canGo;
    }

    /**
     * The methods below call this before mTabs.get, so that lookup never returns null; an unknown
     * tab gets a fresh history at HOME.
     */
    public void checkTab(KTab tab) {

        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory == null)
            mTabs.put(tab, new TabHistory());
    }

    /**
     * Unwinds with unanimated goBack steps and commits each one, so listeners and reports see
     * every move. Then forward history is dropped and the shared container is hidden, and emptied
     * only when this tab owns it.
     */
    public void clearHistory(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        // Each goBack pops one entry, so the loop runs once per stage that was on the back list.
        while (!tabHistory.mBackList.isEmpty()) {
            StageResult evt = new StageResult();
            goBack(tab, false, evt);
            commitStageResult(evt);
        }
        tabHistory.mForwardList.clear();
        if (mNewsContainer != null) {
            // Only the owning tab empties the container, since it holds that tab's list view; any
            // other tab only hides it.
            if (tab == mTab)
                mNewsContainer.removeAllViews();
            mNewsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses and then stops a running detail report, releases the shared list view if this tab
     * owns it, and drops the history. A later call for the same tab starts over at HOME.
     */
    public void closeTab(KTab tab, int index) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory.mReport.getState() == ReportStatus.State.STARTED) {
            pauseReport(tab);
        }
        if (tabHistory.mReport.getState() == ReportStatus.State.PAUSE) {
            stopReport(tab);
        }
        if (tab == mTab) {
            if (mNewsContainer != null)
                mNewsContainer.removeAllViews();
            mNewsListView = null;
            mTab = null;
        }
        mTabs.remove(tab);
    }

    public void commitStageResult(StageResult evt) {
        changeStage(evt.mTab, evt.mAction, evt.mPrev, evt.mNow);
    }

    /**
     * Commits at once; the two-argument form leaves committing to the caller.
     */
    public boolean executeBack(KTab tab) {
        StageResult evt = new StageResult();
        boolean listMoved = executeBack(tab, evt);
        commitStageResult(evt);
        return listMoved;
    }

    public boolean executeBack(KTab tab, StageResult evt) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        // For a tab that isn't the owner, or for an empty stack, this returns false and leaves evt
        // unfilled with null fields.
        if (mTab != tab || tabHistory.mBackList.size() <= 0) {
            return false;
        }
        return goBack(tab, true, evt);
    }

    public boolean executeForward(KTab tab, StageResult evt) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (mTab != tab || tabHistory.mForwardList.size() <= 0) {
            return false;
        }
        return goForward(tab, true, evt);
    }

    public boolean executeHome(KTab tab, StageResult evt) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (mTab != tab || tabHistory.mBackList.size() <= 0) {
            return false;
        }
        return goHome(evt);
    }

    /**
     * Opening a web page discards the news forward history before the tab is shown. A tab left on
     * LAST_HOME then has its whole news history unwound by clearHistory.
     */
    public void executeOpenPage(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        tabHistory.mForwardList.clear();
        if (mControllerListener != null) {
            mControllerListener.onOpenAndShowTab(tab);
        }
        switchTab(mTab, tab);
        if (tabHistory.mCurStage == Stage.LAST_HOME) {
            clearHistory(tab);
        }
    }

    public Stage getCurPage(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        return tabHistory.mCurStage;
    }

    public NewsView getNewsContainer() {
        return mNewsContainer;
    }

    /**
     * Returns the stage goForward would move to, or null when the forward list is empty.
     */
    public Stage getNextPage(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        int index = tabHistory.mForwardList.size();
        Stage stage = null;
        if (index > 0)
            stage = tabHistory.mForwardList.get(index - 1);
        return stage;
    }

    public KTab getTab() {
        return mTab;
    }

    /**
     * True for an empty back list, or when the current page is either home stage.
     */
    public boolean isHomePage(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        return tabHistory.mBackList.size() == 0 || tabHistory.mBackList.get(tabHistory.mBackList.size() - 1) == Stage.HOME
                || tabHistory.mBackList.get(tabHistory.mBackList.size() - 1) == Stage.LAST_HOME;
    }

    /**
     * True only for the owning tab, and only when it has history in either direction.
     */
    public boolean needToResetButtonsStatus(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        return mTab == tab && (tabHistory.mBackList.size() > 0 || tabHistory.mForwardList.size() > 0);
    }

    /**
     * Unwinds every tab's news history through clearHistory, which commits each step to the
     * listener and the list report, then drops the list content.
     */
    public void onDestroy() {
        KTabController tabController = mMainController.getTabController();
        for (int i = 0; i < tabController.getTabCount(); i++) {
            KTab tab = tabController.getTab(i);
            if (tab != null)
                clearHistory(tab);
        }
        if (mNewsListView != null) {
            mNewsListView.removeNewsList();
        }
    }

    /**
     * Pauses only a STARTED report, and only while the tab's current URL equals the reported news
     * URL, so a different page in the same tab leaves the report running.
     */
    public void onNewsPagePause(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory == null || tabHistory.mCurNews == null || tabHistory.mReport.getState() != ReportStatus.State.STARTED)
            return;
        String newsUrl = tabHistory.mCurNews.getUrl();
        String openUrl = tab.getCurrentUrl();
        if (newsUrl == null || openUrl == null || !newsUrl.equals(openUrl))
            return;
        pauseReport(tab);
    }

    /**
     * Mirror of onNewsPagePause: resumes a PAUSE report only while the tab still shows the
     * reported news URL.
     */
    public void onNewsPageResume(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory == null || tabHistory.mCurNews == null || tabHistory.mReport.getState() != ReportStatus.State.PAUSE)
            return;
        String newsUrl = tabHistory.mCurNews.getUrl();
        String openUrl = tab.getCurrentUrl();
        if (newsUrl == null || openUrl == null || !newsUrl.equals(openUrl))
            return;
        resumeReport(tab);
    }

    /**
     * Pauses every tab's started detail report; the list report is left alone here, and onResume
     * resumes only mTab's detail report.
     */
    public void onPause() {
        for (Map.Entry<KTab, TabHistory> e : mTabs.entrySet()) {
            KTab tab = e.getKey();
            TabHistory tabHistory = e.getValue();
            if (tabHistory.mReport.getState() == ReportStatus.State.STARTED) {
                pauseReport(tab);
            }
        }
    }

    /**
     * Only the owning tab resumes here; the reports of other tabs wait for onTabResume or
     * onNewsPageResume.
     */
    public void onResume() {
        if (mTab != null) {
            checkTab(mTab);
            TabHistory tabHistory = mTabs.get(mTab);
            if (tabHistory.mReport.getState() == ReportStatus.State.PAUSE) {
                resumeReport(mTab);
            }
        }
    }

    /**
     * Uses the same URL match as onNewsPagePause for the detail report, and also pauses the shared
     * list report when this tab's current stage is LIST.
     */
    public void onTabPause(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory != null && tabHistory.mCurNews != null && tabHistory.mReport.getState() == ReportStatus.State.STARTED) {
            String newsUrl = tabHistory.mCurNews.getUrl();
            String openUrl = tab.getCurrentUrl();
            if (newsUrl != null && openUrl != null && newsUrl.equals(openUrl))
                pauseReport(tab);
        }
        if (tabHistory != null && tabHistory.mCurStage == Stage.LIST) {
            if(mLReport.getState()== ReportStatus.State.STARTED){
                mLReport.pause();
            }
        }
    }

    /**
     * Mirror of onTabPause: resumes a paused detail report on a URL match, and resumes the list
     * report for a tab on LIST.
     */
    public void onTabResume(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory != null && tabHistory.mCurNews != null && tabHistory.mReport.getState() == ReportStatus.State.PAUSE) {
            String newsUrl = tabHistory.mCurNews.getUrl();
            String openUrl = tab.getCurrentUrl();
            if (newsUrl != null && openUrl != null && newsUrl.equals(openUrl))
                resumeReport(tab);
        }
        if (tabHistory != null && tabHistory.mCurStage == Stage.LIST) {
            if(mLReport.getState()== ReportStatus.State.PAUSE){
                mLReport.resume();
            }
        }
    }

    /**
     * Restarts the detail report for the new item: a started report is paused, the pause state
     * then causes a stop, and the stopped state then causes start and resume. The URL then opens
     * through the activity's MainController. From a home page both stacks are cleared, so DETAILS
     * becomes the only entry and goBack returns straight to home. Otherwise only the forward list
     * is cleared, and DETAILS is pushed above the list.
     */
    public void openNewsDetail(KTab tab, NewsItem news) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory.mReport.getState() == ReportStatus.State.STARTED) {
            pauseReport(tab);
        }
        if (tabHistory.mReport.getState() == ReportStatus.State.PAUSE) {
            stopReport(tab);
        }
        if (tabHistory.mReport.getState() == ReportStatus.State.STOPPED) {
            startReport(tab, news);
            resumeReport(tab);
        }
        changeStage(tab, Action.FORWARD, tabHistory.mCurStage, Stage.DETAILS);
        tabHistory.mCurStage = Stage.DETAILS;
        MainController mainController = BrowserActivity.getInstance().getMainController();
        if (mainController != null) {
            mainController.openTabWithReport(
                    new UrlData(news.getUrl()),
                    4,
                    1);
        }
        // isHomePage runs before DETAILS is pushed, so it reflects the page the detail was opened
        // from.
        if (this.isHomePage(tab)) {
            tabHistory.mForwardList.clear();
            tabHistory.mBackList.clear();
            initHomeView();
            mHomeView.outToLeftAnim();

            if (mNewsListView != null)
                mNewsListView.setVisibility(View.GONE);
        } else {
            tabHistory.mForwardList.clear();
            if (mNewsListView != null) {
                mNewsListView.outToLeftAnim();
            }
        }
        tabHistory.mBackList.add(Stage.DETAILS);
    }

    /**
     * Makes the tab the owner and resets its history to [LIST]. The container is created on first
     * use, then emptied, and a freshly inflated NewsListView is added and slid in while home
     * slides out. The list view of any previous owner is discarded.
     */
    public void openNewsList(KTab tab) {
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        changeStage(tab, Action.FORWARD, tabHistory.mCurStage, Stage.LIST);
        tabHistory.mCurStage = Stage.LIST;
        mTab = tab;
        tabHistory.mBackList.clear();
        tabHistory.mForwardList.clear();
        if (mNewsContainer == null) {
            initNewsContainer();
        }
        mNewsContainer.removeAllViews();
        mNewsListView = (NewsListView) LayoutInflater.from(mMainController.getContext()).inflate(R.layout.dj, null);
        mNewsContainer.addView(mNewsListView);
        mNewsContainer.setVisibility(View.VISIBLE);
        mNewsListView.enterFromRightAnim();

        initHomeView();
        mHomeView.outToLeftAnim();
        tabHistory.mBackList.add(Stage.LIST);
    }

    void pauseReport(KTab tab) {
        Logger.debug(TAG, "Tab:" + mMainController.getTabController().getTabIndex(tab) + " pause report");
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory.mReport != null) {
            tabHistory.mReport.pause();
        }
    }

    void resumeReport(KTab tab) {
        Logger.debug(TAG, "Tab:" + mMainController.getTabController().getTabIndex(tab) + " resume report");
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory.mReport != null) {
            tabHistory.mReport.resume();
        }
    }

    public void setControllerListener(ControllerListener controllerListener) {
        mControllerListener = controllerListener;
    }

    /**
     * Changes ownership only; it does not show, hide or rebuild any view.
     */
    public void setTab(KTab tab) {
        mTab = tab;
    }

    public void showNewsContainer() {
        if (mNewsContainer != null) {
            mNewsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the news URL, id, type and a fixed source value into the Intent, then records the news
     * as mCurNews so goForward can restart the report later. The report starts on the tab's web
     * view; callers follow this with resumeReport.
     */
    void startReport(KTab tab, NewsItem news) {
        Logger.debug(TAG, "Tab:" + mMainController.getTabController().getTabIndex(tab) + " NewsController start report");
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        Intent intent = new Intent();
        intent.putExtra("url_id", news.getUrl());
        intent.putExtra("str_id", news.getId());
        intent.putExtra("type", news.getNewsType());
        // The cast stores the extra as a short, so it must be read back with getShortExtra.
        intent.putExtra("from", (short) 10);
        tabHistory.mCurNews = news;
        if (tabHistory.mReport != null) {
            tabHistory.mReport.start(tab.getWebView(), news, intent);
        }
    }

    void stopReport(KTab tab) {
        Logger.debug(TAG, "Tab:" + mMainController.getTabController().getTabIndex(tab) + " stop report");
        checkTab(tab);
        TabHistory tabHistory = mTabs.get(tab);
        if (tabHistory.mReport != null) {
            tabHistory.mReport.stop();
        }
    }

    /**
     * Shows the shared container only when the tab being shown owns it, hides it otherwise, then
     * notifies the listener.
     */
    public void switchTab(KTab oldTab, KTab newTab) {

        if (!(newTab == mTab)) {
            if (mNewsContainer != null) {
                mNewsContainer.setVisibility(View.GONE);
            }
        } else {
            if (mNewsContainer != null) {
                mNewsContainer.setVisibility(View.VISIBLE);
            }
        }
        if (mControllerListener != null) {
            mControllerListener.onSwitchTab(newTab);
        }
    }
}
