/*
 * Abstract RelativeLayout for the browser home page. It defines what subclasses must provide for
 * quick-access grid editing, data binding, history updates, screenshots and state saving. It holds
 * a delegate and a data-loaded listener set from outside. It also exposes two FrameLayout
 * containers that subclasses fill in, and offers isIncognito for checking the current tab.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.home.HomeViewDelegate;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.screen.BrowserActivity;

import java.util.Vector;

public abstract class HomeViewBase extends RelativeLayout {

    private HomeViewDelegate mDelegate;
    private OnHomeDataLoadedListener mOnDataLoadedListener;
    /**
     * This class never assigns these fields, so getContainer and getInfoBarContainer return null
     * until a subclass sets them.
     */
    protected FrameLayout mContainer;
    protected FrameLayout mInfoBarContainer;

    public HomeViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(HomeViewDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void setDataLoadedListener(OnHomeDataLoadedListener l) {
        this.mOnDataLoadedListener = l;
    }

    /**
     * A plain holder for a list position and a vertical scroll offset.
     */
    public static class State {
        public int fristVisiblePosition;
        public int scrollY;
    }

    //== 接口定义
    /**
     * 数据加载完成通知接口
     */
    public interface OnHomeDataLoadedListener {
        void onHomeDataLoaded();
    }

    /**
     * 添加快速访问
     */
    public abstract void addQuickSite(Intent intent);

    public abstract void setData(HomeDataCache homeDataCache);

    public abstract void enableQuickAccessAdd();

    public abstract void setInterceptTouchEvent(boolean isInterceptTouchEvent);

    public abstract void PrepareForHomeViewGridEditMode(boolean isEditing);

    public abstract void EnterHomePage(boolean show);

    /**
     * 取得快捷访问网格编辑状态
     */
    public abstract boolean isGridEditStatus();

    public abstract void onDestroy();

    public abstract void setMutiWinAniState(boolean isMutiWinAniState);

    public abstract void updateSearchEnginLogo(boolean isIncognito);

    public abstract void onHistoryUpdated(Vector<HistoryItem> pHistoryItemList);

    public abstract boolean isDragGridViewBlocked();

    public abstract void setDragGridViewBlocked(boolean pBlock);

    /**
     * 重置快捷访问网格状态
     */
    public abstract void resetGridEditStatus();

    /**
     * The returned object is meant to be passed back to restoreState. Its type is left to the
     * subclass.
     */
    public abstract Object saveState();

    public abstract void restoreState(Object state);

    /**
     * 判断当前标签页是否是无痕迹
     */
    protected boolean isIncognito() {
        // Returns false when there is no controller, no tab controller or no current tab.
        // Otherwise it reports the current tab's private-browsing flag.
        final MainController mainController = BrowserActivity.getInstance().getController();
        if (mainController == null)
            return false;
        KTabController kTabController = mainController.getTabController();
        return kTabController != null && kTabController.getCurrentTab() != null
                && kTabController.getCurrentTab().isPrivateBrowsing();
    }

    public ViewGroup getContainer() {
        return this.mContainer;
    }

    public ViewGroup getInfoBarContainer() {
        return this.mInfoBarContainer;
    }

    public abstract Bitmap getScreenshotWithoutScroll();
}
