/*
 * Keeps the browser's full-screen mode. fullScreenEnabled holds the user's persisted choice, and
 * tempExited marks a temporary exit that keeps the action bar hidden. An
 * AddressBarScrollController shows or hides the address bar. Layout changes go through
 * enterFullScreenLayout or exitFullScreenLayout and then the notify methods, which reach observers
 * only while the controller is unlocked. Touches from the bound ElementWebView arrive in
 * onTouchEvent, commands arrive in handle, and keyboard changes resize the main container.
 */
package com.drarivik.browser.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.drarivik.browser.AddressBarScrollController;
import com.drarivik.browser.Command;
import com.drarivik.browser.MainController;
import com.drarivik.browser.KTab;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于控制browser全屏状态 FullScreenStatus.java
 */
public class FullScreenStatus implements Command.Filter, ElementWebView.IKOnTouchEventListener,
        AndroidBug5497Workaround.IKeyboardChanged, Runnable {
    /**
     * Neither method is called while the scroll controller is locked.
     */
    public interface IFullScreenObserver {
        void onFullScreenEntered();

        void onFullScreenExited();
    }

    private AddressBarScrollController controller;
    /**
     * Guarded by its own monitor both when adding and when iterating, so observers can be
     * registered from another thread.
     */
    private List<IFullScreenObserver> observers = new ArrayList<IFullScreenObserver>();
    private AndroidBug5497Workaround keyboardWorkaround;
    private boolean fullScreenEnabled;// 用户设置的全屏
    private boolean tempExited;// 临时的退出全屏
    private MainController mainController;

    private ElementWebView touchWebView = null;
    /**
     * Private copy of the latest touch, kept so the delayed run() can replay it after the
     * framework has reused the original.
     */
    private MotionEvent lastTouchEvent;

    public FullScreenStatus(MainController mainController) {
        // This false is replaced by the saved setting once the controller exists.
        fullScreenEnabled = false;
        this.controller = new AddressBarScrollController(mainController, this);
        this.mainController = mainController;
        fullScreenEnabled = SettingsModel.getInstance().isFullScreen();
    }

    public AddressBarScrollController getController() {
        return controller;
    }

    public boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    public boolean isTempExited() {
        return tempExited;
    }

    public void addObserver(IFullScreenObserver observer) {
        synchronized (observers) {
            if (null != observer) {
                observers.add(observer);
            }
        }
    }

    public void releaseScrollController() {
        if (null != controller) {
            controller.release();
        }
    }

    public void setScrollLocked(boolean locked) {
        controller.setLocked(locked);
    }

    /**
     * 控制onPageStarted的时候是否显示地址栏
     */
    public void onPageStarted(KTab tab, String currentUrl, Bitmap favicon) {
        // During a tab switch nothing happens. Otherwise, a page start outside full-screen
        // re-applies the windowed layout and brings the address bar back.
        if (!mainController.isTabSwitching()) {
            if (!isFullScreenEnabled()) {
                toggleFullScreen();
            }
        }
    }

    /**
     * Does not flip fullScreenEnabled; it re-applies the layout that matches the current flag and
     * notifies observers.
     */
    public void toggleFullScreen() {
        if (isFullScreenEnabled()) {
            enterFullScreenLayout(true);
            notifyFullScreenEntered();
        } else {
            exitFullScreenLayout(true);
            notifyFullScreenExited();
        }
    }

    public void switchFullScreenMode() {
        // Cleared first so that exitFullScreenLayout below restores the action bar instead of
        // treating this as a temporary exit.
        tempExited = false;
        // 切换模式
        if (isFullScreenEnabled()) {
            fullScreenEnabled = false;// 全屏isFullScreen标志需要维护
            SettingsModel.getInstance().setFullScreen(fullScreenEnabled);
            exitFullScreenLayout(true);
            notifyFullScreenExited();
        } else {
            fullScreenEnabled = true;// 全屏isFullScreen标志需要维护
            SettingsModel.getInstance().setFullScreen(fullScreenEnabled);
            enterFullScreenLayout(true);
            notifyFullScreenEntered();
        }
    }

    /**
     * A non-null view must be an ElementWebView, or the cast throws. The listener is detached from
     * the previous view first, so only one web view reports touches here.
     */
    public void setWebView(View view ) {
        if (null != touchWebView ) {
            touchWebView.setOnTouchEventListener(null);
        }

        controller.bindWebView(view);
        if (null != view) { ((ElementWebView) view).setOnTouchEventListener(this);

            touchWebView = (ElementWebView) view;
        }

    }

    /**
     * Outside full-screen this re-applies the windowed layout. In full-screen it only reveals the
     * address bar and leaves the mode unchanged.
     */
    public void onBackgroundTap() {
        if (mainController.isTabSwitching()) {
            return;
        }

        if (!isFullScreenEnabled()) {
            toggleFullScreen();
        } else {
            controller.transitionTo(AddressBarScrollController.VisibilityState.Visible, true);
        }

    }

    public void tempExitFullScreen(boolean needNotify, boolean animation) {
        BrowserLog.info("FullScreenStatus", "tempExitFullScreen");
        // Set before exitFullScreenLayout, so the address bar comes back but the action bar stays
        // hidden.
        tempExited = true;
        // Rebinds the current tab's web view so its touches reach onTouchEvent, where the next tap
        // ends the temporary exit.
        bindCurrentWebView();
        exitFullScreenLayout(animation);
        if (needNotify) {
            notifyFullScreenExited();
        }
    }

    @Override
    public boolean accept(int commandId, Object... msg) {
        return false;
    }

    @Override
    public void handle(int commandId, Object... msg) {
        // Commands 5 and 8 re-apply the full-screen layout when full-screen is on. Command 6
        // starts an animated, notified temporary exit. All three are ignored during a tab switch.
        switch (commandId) {
            case 5:
            case 8:
                if (isFullScreenEnabled() && !mainController.isTabSwitching()) {
                    toggleFullScreen();
                }
                break;
            case 6:
                if (!mainController.isTabSwitching()) {
                    tempExitFullScreen(true, true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns false on every path, so the touch is never consumed. It only hides the action bar
     * when the home page is showing in full-screen and no tab switch is running.
     */
    public boolean handleHomePageTouch() {
        if (mainController.isCurrentHomePage()) {
            if (!mainController.isTabSwitching()) {
                if (isFullScreenEnabled()) {
                    BrowserLog.info("FullScreenStatus", "onHomePageTouch");
                    setActionBarVisible(false);
                    return false; // 不消费事件
                } else {
                    return false;
                }
            }

        }
        return false;
    }

    @Override
    public boolean onTouchEvent(ElementWebView v, MotionEvent event) {
        boolean handled = false;
        // obtain makes a copy that outlives this call, which run() needs later.
        lastTouchEvent = MotionEvent.obtain(event);
        // Outside full-screen, the scroll controller gets the touch and decides whether it is
        // consumed.
        if (!isFullScreenEnabled()) {
            handled = controller.onWebViewTouch(v, event);
        } else {
            // 临时全屏防止点击事件穿透
            if (event.getAction() == MotionEvent.ACTION_UP && isTempExited()) {
                // The replay runs through run() after a 400 delay, and this touch is reported as
                // not handled.
                ThreadManager.postDelayed(0, this, 400);
            } else {
                handled = handleTouchAction(event);
            }
        }
        return handled;
    }

    public void onHomeTouchCheck() {
        if (isFullScreenEnabled()) {
            setActionBarVisible(false);
        }
    }

    protected void notifyFullScreenEntered() {
        BrowserLog.info("FullScreenStatus", "onFullScreen");
        // While the controller is locked, the whole notification is skipped, including clearing
        // tempExited.
        if (!controller.isLocked() && null != observers) {
            tempExited = false;
            synchronized (observers) {
                Iterator<IFullScreenObserver> iter = observers.iterator();
                while (iter.hasNext()) {
                    IFullScreenObserver observer = iter.next();
                    observer.onFullScreenEntered();
                }
            }
        }
    }

    /**
     * On the home page the address bar stays visible even in full-screen; elsewhere it is hidden.
     * Nothing changes during a tab switch.
     */
    protected void enterFullScreenLayout(boolean needAnimation) {
        if (!mainController.isTabSwitching()) {
            if (mainController.isCurrentHomePage()) {
                controller.transitionTo(AddressBarScrollController.VisibilityState.Visible, needAnimation);
            } else {
                controller.transitionTo(AddressBarScrollController.VisibilityState.Invisible, needAnimation);
            }
            setActionBarVisible(false);
        }
    }

    protected void exitFullScreenLayout(boolean needAnimation) {
        if (null != controller) {
            controller.transitionTo(AddressBarScrollController.VisibilityState.Visible, needAnimation);
            // A temporary exit shows only the address bar; the action bar returns only on a real
            // exit.
            if (!tempExited) {
                setActionBarVisible(true);
            }
        }
    }

    protected void notifyFullScreenExited() {

        BrowserLog.info("FullScreenStatus", "onExitFullScreen");
        if (!controller.isLocked() && null != observers) {
            // Undoes the keyboard height applied in onKeyboardChanged before observers run.
            resetContentHeight();
            synchronized (observers) {
                Iterator<IFullScreenObserver> iter = observers.iterator();
                while (iter.hasNext()) {
                    IFullScreenObserver observer = iter.next();
                    observer.onFullScreenExited();
                }
            }
        }
    }

    /**
     * Always returns false, so touches pass on to the web view.
     */
    private boolean handleTouchAction(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // On ACTION_UP in full-screen, a visible or partly visible bar is hidden again
                // through toggleFullScreen; a bar that is already Invisible is left alone.
                if (isFullScreenEnabled())// 维护全屏状态。只在是全屏状态的时候才允许切换
                {
                    if (controller.getState() != AddressBarScrollController.VisibilityState.Invisible) {
                        BrowserLog.info("FullScreenStatus", "_onTouchEvent");
                        toggleFullScreen();
                    }
                }

                // 重置状态
                if (tempExited && fullScreenEnabled) {
                    // A tap in full-screen ends any temporary exit.
                    tempExited = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }

        return false;

    }


    private void bindCurrentWebView() {
        KTab current = mainController.getTabController().getCurrentTab();
        if (null != current) {
            KWebView webview = current.getActiveWebView();
            if (null != webview) {
                setWebView(webview.getWebView());
            }
        }
    }

    /**
     * Null when no BrowserActivity instance or window exists, in which case setActionBarVisible
     * does nothing.
     */
    private View getDecorView() {
        View decorView = null;
        Activity host = BrowserActivity.getInstance();
        if (null != host) {
            Window window = host.getWindow();
            if (null != window) {
                decorView = window.getDecorView();
            }
        }
        return decorView;
    }

    private void setActionBarVisible(boolean bActionBar) {
        if (null != getDecorView()) {
            // The flag is the inverse of visibility: hiding the action bar sets full-screen.
            mainController.setFullScreenFlag(!bActionBar);
            return;
        }

    }

    @Override
    public void onKeyboardChanged(boolean bOpen, int keyboardHeightInPx) {
        // The toolbar hides while the keyboard is open and returns when it closes.
        controller.setToolBarHidden(bOpen);
        // Only in full-screen without a temporary exit does the container take the reported
        // height; notifyFullScreenExited resets it to MATCH_PARENT.
        if (isFullScreenEnabled() && !tempExited) {
            ViewGroup.LayoutParams param = mainController.getContainer().getLayoutParams();
            param.height = keyboardHeightInPx;
            mainController.getContainer().setLayoutParams(param);
        }
    }

    private void resetContentHeight() {
        if (null != mainController.getContainer()) {
            ViewGroup.LayoutParams param = mainController.getContainer().getLayoutParams();
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mainController.getContainer().setLayoutParams(param);
        }
    }

    /**
     * Replays the last copied event, which is the delayed ACTION_UP unless another touch arrived
     * in the meantime.
     */
    @Override
    public void run() {
        //防止点击事件透传
        handleTouchAction(lastTouchEvent);
    }

    public boolean isControllerShown() {
        return controller.isVisible();
    }
}
