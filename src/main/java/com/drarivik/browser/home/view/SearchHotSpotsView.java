/*
 * Shows the stored trending search words in either a grid or a flow layout, chosen once at
 * inflation by a config flag, and hides itself when there are fewer than six stored items or the
 * feature is off. Items are reread from the trending search database on each update. A click
 * reports the action, updates the stored title and opens the resolved query in a new tab through
 * the main controller. Night mode is tracked both through a notification channel, subscribed only
 * while attached, and by a recheck on attach. For the home page type, two flags let the host
 * report once when the words become fully visible and find out whether showing them failed.
 */
package com.drarivik.browser.home.view;

import lib.ui.text.font.FontApplier;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.MainController;
import com.drarivik.browser.data_manage.provider.trending_searches.RequestListener;
import com.drarivik.browser.data_manage.provider.trending_searches.SearchHotWordGridView;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchDb;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchItem;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchesManager;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.report.SearchReport;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.InterceptLinearLayout;
import com.drarivik.browser.view.impl.AddressBar;
import com.telbenex.cc.R;

import java.util.List;

public class SearchHotSpotsView extends InterceptLinearLayout implements View.OnClickListener,
        RequestListener, IParentScrolled, NotificationService.Listener, ModuleVisibleTimeChecker.IVisibleTimeChange {
    /**
     * Values for mShowType; they select which report codes updateUI and processClick send, and
     * whether the title colour follows night mode.
     */
    public final static byte TYPE_HOME_PAGE = 1;
    public final static byte TYPE_ADDRESS_BAR = 2;
    private LinearLayout mLayoutHotSpotsTitle;
    private TextView mTitle;
    private TextView mImgTitleRight;
    private View mDivider;
    private View mOutDivider;
    private SearchHotWordGridView mHotWordGridView;
    private TrendingView mHotWordFlowView;
    private RelativeLayout mNotificationSearchGuideView;
    private TextView mNotificationSearchEnableView;
    private ObjectAnimator mRotateAnimation;
    /**
     * Boxed so that null means no mode has been applied yet; onAttachedToWindow reapplies the
     * background when this is null or differs from the current setting.
     */
    private Boolean mIsNightMode;
    private HomeViewMenu mTendingMenu;
    /**
     * Set by HomePageShow; scroll callbacks drive the visibility checker only while this is true.
     */
    private boolean mHomeShow = false;

    private ModuleVisibleTimeChecker mVisibleTimeChecker;

    /**
     * Defaults to the address bar type; setShowType copies it into the grid only once the grid has
     * been inflated.
     */
    public byte mShowType = TYPE_ADDRESS_BAR;

    // 加此变量是为点击刷新时避免数据重复上报
    private boolean mDataUpdatedForHomePage = false;
    // Set when the hot words could not be shown on the home page
    private boolean mShowDataFailedForHomePage = false;

    public SearchHotSpotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initImageButton() {

        mRotateAnimation = ObjectAnimator.ofFloat(mImgTitleRight,
                "rotation", 0f, 360)
                .setDuration(600);

        // Reset the layer type after the animation on Meizu MX3
        if (isManufacturerEqualTo("meizu")) {
            if ((Build.HARDWARE).equalsIgnoreCase("mx3")) {
                mRotateAnimation.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mImgTitleRight.setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mImgTitleRight.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });
            }
        }
    }

    /**
     * Checks whether the device manufacturer equals the given name, ignoring case.
     *
     * @param manufacturer The manufacturer name to compare with.
     * @return True if the device manufacturer matches and false otherwise.
     */
    public static boolean isManufacturerEqualTo(String manufacturer) {

        // Empty input on either side gives false before the case-insensitive compare is made.
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(Build.MANUFACTURER)) {
            return false;
        }

        if (Build.MANUFACTURER.equalsIgnoreCase(manufacturer)) {
            return true;
        } else {
            return false;
        }
    }

    public void setShowType(byte type) {
        mShowType = type;
        if (mHotWordGridView != null)
            mHotWordGridView.mode = mShowType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The checker gets this view as both the watched view and the time-change callback, and it
        // must exist before onSizeChanged or OnParentScrollChanged forward to it.
        mVisibleTimeChecker = new ModuleVisibleTimeChecker(this, this);

        mIsNightMode = SettingsModel.getInstance().isNightMode();
        mDivider = findViewById(R.id.iv);
        mTitle = (TextView) findViewById(R.id.zz);
        FontApplier.applyFont(mContext, mTitle);

        mTitle.setText(getResources().getString(R.string.wz));
        mLayoutHotSpotsTitle = (LinearLayout) findViewById(R.id.mh);

        mImgTitleRight = (TextView) findViewById(R.id.zy);
        mImgTitleRight.setPadding(0, 0, 0, 0);
        mImgTitleRight.setOnClickListener(this);

        // The grid and the flow view both receive the same data; only one of them stays visible,
        // chosen below by useFlowLayout.
        mHotWordGridView = (SearchHotWordGridView) findViewById(R.id.mx);
        GridViewClickListener onItemClickListener = new GridViewClickListener();
        mHotWordGridView.setGridViewClickListener(onItemClickListener);
        mHotWordGridView.setFocusableInTouchMode(false);
        mHotWordFlowView = (TrendingView) findViewById(R.id.mw);
        mHotWordFlowView.setOnItemClickListener(new TrendingView.OnItemClickListener() {

            @Override
            public void onClick(TextView hitView) {
                // Flow items carry their TrendingSearchItem as the view tag, which processClick
                // reads for the position and the title.
                processClick(hitView, (TrendingSearchItem) hitView.getTag());

                CommonPrefs.getInstance(getContext()).incrementFiveStarSearchUsedNum();
            }

        });
         // The layout choice is made only here; processClick rechecks the flag before refreshing
         // the grid, but the visible view is not swapped later.
         if (useFlowLayout()) {
            mHotWordGridView.setVisibility(View.GONE);
        } else {
            mHotWordFlowView.setVisibility(View.GONE);
        }
        // setNightModeBg dereferences mTitle and the grid, so it must run after both are found.
        setNightModeBg(mIsNightMode);
        initImageButton();

        // Runs with whatever mShowType holds at inflation, which is the address bar type unless
        // setShowType was called earlier.
        updateUI();
    }

    /**
     * Changes only the divider background and, outside the home page type, the title colour; the
     * grid then redraws its items through refreshItems.
     */
    private void setNightModeBg(boolean nightMode) {

        if (nightMode) {
            if (null != mDivider) {
                mDivider.setBackgroundResource(R.color.et);
            }
            if (TYPE_HOME_PAGE != mShowType) {
                mTitle.setTextColor(getResources().getColor(R.color.fh));
            }
        } else {
            if (null != mDivider) {
                mDivider.setBackgroundResource(R.color.du);
            }
            if (TYPE_HOME_PAGE != mShowType) {
                mTitle.setTextColor(getResources().getColor(R.color.dw));
            }
        }
        mHotWordGridView.refreshItems();
    }

    /**
     * Uses the same six-item threshold as updateUI and HomePageShow, but checks neither the config
     * flag nor the user setting.
     */
    public boolean needShowHomeSearchBuzz() {
        List<TrendingSearchItem> list = TrendingSearchDb.queryAll();
        int size = list != null ? list.size() : 0;
        if (size < 6) {
            return false;
        }
        return true;
    }

    /**
     * A null list counts as size zero. With the config on, the hide path reports a second argument
     * of 2 when a list came back and 3 when it was null; for example, five items on the home page
     * give report(11, 2, 5) and set the failed flag.
     */
    public void updateUI() {
        List<TrendingSearchItem> list = TrendingSearchDb.queryAll();
        int size = list != null ? list.size() : 0;
        boolean hotwordsEnabled = BrowserConfig.isHotwordsInSearchEnabled();
        if (size < 6 || !hotwordsEnabled) {
            setVisibility(View.GONE);
            if (hotwordsEnabled) {
                if (mShowType == TYPE_ADDRESS_BAR) {
                    TrendingSearchesManager.report(4, list != null ? 2 : 3, size);
                } else if (mShowType == TYPE_HOME_PAGE) {
                    TrendingSearchesManager.report(11, list != null ? 2 : 3, size);
                    mShowDataFailedForHomePage = true;
                }
                ReportGate.report((byte) 20, "HotwordsPullSuccessDone=" + TrendingSearchesManager.enabled);
            }
            return;
        }

        if (list != null) {
            mHotWordGridView.setData(list, null);
            mHotWordFlowView.setData(list);
        }

        setVisibility(View.VISIBLE);
        SearchReport.reportSearch((byte) 2);

        if (mShowType == TYPE_ADDRESS_BAR) {
            TrendingSearchesManager.report(3, 0, size);
        } else if (mShowType == TYPE_HOME_PAGE) {
            TrendingSearchesManager.report(10, 0, size);
            // 用于上报热词出现在用户视野中
            mDataUpdatedForHomePage = true;
            mShowDataFailedForHomePage = false;
            // Reports right away if the view is already fully on screen; otherwise the flag waits
            // for a later call to checkToReportHomePageHotWordsVisibleToUser.
            checkToReportHomePageHotWordsVisibleToUser();
        }
    }

    /**
     * Reports the click with a one-based position (item position 0 is reported as 1) and the
     * title, marks the title in the database, refreshes the grid when it is the visible layout,
     * then opens the resolved query.
     */
    private void processClick(View v, TrendingSearchItem item) {
        SearchReport.reportSearch((byte) 3);
        int pos = item.getPosition() + 1;
        String selectName = item.getTitle();
        if (mShowType == TYPE_ADDRESS_BAR) {
            TrendingSearchesManager.reportAction(8, 0, 0, pos, selectName);
        } else if (mShowType == TYPE_HOME_PAGE) {
            TrendingSearchesManager.reportAction(12, 0, 0, pos, selectName);

        }
        TrendingSearchDb.updateTitle(item.getTitle());
        if (item != null && !useFlowLayout()) {
            mHotWordGridView.refresh();
        }
        // With an empty target or no controller, the click is still reported and the title still
        // updated, but nothing opens.
        String target = AddressBar.resolveTrendingQuery(item);
        if (!TextUtils.isEmpty(target)) {
            MainController mainController = BrowserActivity.getInstance()
                    .getController();
            if (mainController != null) {
                mainController.hideSmartInput();
                mainController.openTabWithReport(new UrlData(target),
                        4,
                        4);
            }
        }
    }

    /**
     * On the home page the refresh is reported first; updateUI then only rereads the stored items.
     */
    private void refreshTrending() {
        if (mShowType == TYPE_HOME_PAGE) {
            TrendingSearchesManager.report(7, 0, 0);
        }
        updateUI();
    }

    /**
     * Besides processClick, the grid path also reports the item's link, which the flow click path
     * does not.
     */
    public class GridViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            processClick(view, (TrendingSearchItem) view.getTag());
            UrlReport.reportUrl(11, ((TrendingSearchItem) view.getTag()).getLink());
            CommonPrefs.getInstance(getContext()).incrementFiveStarSearchUsedNum();
        }

    }

    /**
     * The menu is built on the first click and then reused; its single entry triggers
     * refreshTrending.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zy:
                if (mTendingMenu == null) {
                    mTendingMenu = new HomeViewMenu(view.getContext());
                    mTendingMenu.addItem(R.string.l0, 0, new HomeViewMenu.OnMenuItemClick() {
                        @Override
                        public void onClick(int index) {
                            refreshTrending();
                        }
                    });
                }
                mTendingMenu.showMenu(view);
                break;
        }
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Night mode arrives on the secondary channel, and its payload must be a Boolean.
     */
    @Override
    public void notify(int what, Object msg, Object extra) {
        if (what == NotificationService.CHANNEL_SECONDARY) {
            mIsNightMode = (Boolean) msg;
            setNightModeBg(mIsNightMode);
        }
    }

    /**
     * Unlike updateUI, visibility here depends on the user setting rather than the config flag,
     * and nothing is reported; the checker is then told about the parent's visibility change.
     */
    public void HomePageShow(boolean show) {
        mHomeShow = show;
        boolean enable = isTrendingSearchEnabled();
        List<TrendingSearchItem> list = TrendingSearchDb.queryAll();
        boolean hasData = list != null && list.size() >= 6;
        if (hasData) {
            mHotWordGridView.setData(list, null);
            mHotWordFlowView.setData(list);
        }
        setVisibility(enable && hasData ? View.VISIBLE : View.GONE);
        mVisibleTimeChecker.OnParentVisibleChange(show);
    }

    public void setDivider(View div) {
        mOutDivider = div;
    }

    private boolean isTrendingSearchEnabled() {
        return SettingsModel.getInstance().isTrendingSearchEnabled();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mVisibleTimeChecker.OnSizeChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added only while attached, paired with its removal in
        // onDetachedFromWindow, so changes made while detached are caught by rechecking the
        // setting here.
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);
        boolean nightMode = SettingsModel.getInstance().isNightMode();
        if (mIsNightMode == null || mIsNightMode != nightMode) {
            mIsNightMode = nightMode;
            setNightModeBg(mIsNightMode);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_SECONDARY, this);
        super.onDetachedFromWindow();
    }

    /**
     * Scroll changes count only while the home page is shown and this view is visible.
     */
    @Override
    public void OnParentScrollChanged() {
        if (mHomeShow) {
            if (getVisibility() == View.VISIBLE) {
                mVisibleTimeChecker.OnScrollChange();
            }
        }
    }

    @Override
    public void OnVisibleTimeChange(View who, int visibleTime) {

    }

    private boolean useFlowLayout() {
        return BrowserConfig.isTrendingInSearchStyleEnabled();
    }

    /**
     * Counts as visible only when shown, at least 10 px tall, and with a local visible height
     * within 10 px of the full height; for example, a height of 200 with 195 visible passes, while
     * 185 visible does not.
     */
    private boolean isHomePageHotWordsVisibleToUser() {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        if (getHeight() < 10) {
            return false;
        }
        final Rect visibleRect = new Rect();
        getLocalVisibleRect(visibleRect);
        if (Math.abs(getHeight() - visibleRect.height()) < 10) {
            return true;
        }
        return false;
    }

    /**
     * Reports at most once per data update, because consumeDataUpdated clears the flag; later
     * checks do nothing until a home page updateUI sets it again.
     */
    public void checkToReportHomePageHotWordsVisibleToUser() {
        if (isHomePageHotWordsVisibleToUser()) {
            if (consumeDataUpdated()) {
                TrendingSearchesManager.report(14, 0, 0);
                TrendingSearchesManager.report(15, 0, 0);
            }
        }
    }

    /**
     * True after a home page updateUI found too few items with the config on; a successful home
     * page update resets it.
     */
    public boolean isShowDataFailedForHomePage() {
        return mShowDataFailedForHomePage;
    }

    /**
     * Read-and-clear: returns true only for the first call after a home page update.
     */
    public boolean consumeDataUpdated() {
        boolean result = mDataUpdatedForHomePage;
        mDataUpdatedForHomePage = false;
        return result;
    }
}
