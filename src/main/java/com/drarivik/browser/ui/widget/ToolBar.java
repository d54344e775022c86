/*
 * Toolbar with back, forward, home, window-count and menu buttons. Each click is reported to the
 * homepage reports, then passed to a ToolBarController, which turns it into a MainController
 * command. Touches inside touchArea are intercepted and drive a small state machine. When a
 * gesture ends, hideRunnable runs at once or after two seconds on the view's Handler, and calls
 * deactivate to fire the action for the current mode. Skins from ToolbarStyle are applied in
 * initViews, on night-mode notifications while attached, and once after the first draw. The menu
 * red dot is recomputed from prefs on every draw.
 */
package com.drarivik.browser.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ExtMainReport;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.style.ToolbarStyle;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.VideoDownloadUtils;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.util.ArrayList;

import org.chromium.base.ThreadUtils;

public class ToolBar extends LinearLayout
        implements View.OnClickListener, NotificationService.Listener {

    /**
     * Delay in milliseconds before the hideRunnable posted by scheduleDeactivate runs.
     */
    private final static int AUTO_DISSAPPEARING_TIME = 2000;

    /**
     * activateTools sets ACTIVE and deactivate sets DEACTIVE. IDLE is only the starting value, and
     * isActive and collapse test for ACTIVE alone.
     */
    private enum ToolBarState {
        ACTIVE, DEACTIVE, IDLE
    }

    /**
     * Picks what deactivate fires: TOOL opens the menu, HOME goes home unless homeLocked, WINDOW
     * shows the windows, and NONE fires nothing. deactivate resets it to NONE afterward.
     */
    private enum ToolBarMode {
        NONE, HOME, WINDOW, TOOL
    }

    public interface ToolBarNavigateListener {
    }

    /**
     * Pixel height cache, where 0 means not loaded yet; see getDimensionPixelSizeOfTooBarHeight.
     */
    private int toolBarHeight;
    private int topAreaLimit;
    private ToolBarMode mode = ToolBarMode.NONE;
    /**
     * Area, in this view's coordinates, whose touches onInterceptTouchEvent claims, so the buttons
     * under it receive none of them.
     */
    private final Rect touchArea = new Rect();
    private Animator toolAnimator;
    private Animator windowAnimator;
    /**
     * Animators whose running values hideRunnable captures by index before cancelling them.
     */
    private ArrayList<ObjectAnimator> animators;
    private boolean windowAnimating;
    private Animator homeAnimator;
    /**
     * While true, a press in touchArea does not activate the tools and HOME mode does not go home.
     */
    private boolean homeLocked = false;
    /**
     * Set when onInterceptTouchEvent activated the tools on a down press, so onTouchEvent handles
     * the rest of that gesture; cleared on up or cancel.
     */
    private boolean touchHandled;
    private boolean pressedInTopArea;
    /**
     * Set when a down press lands while already ACTIVE. It makes the gesture's end hide the tools
     * at once instead of after the delay, and hideRunnable clears it.
     */
    private boolean advancedToolsActive;

    /**
     * Kept so applySkin can restore each button's enabled state after swapping its drawables.
     */
    private boolean forwardEnabled;
    private boolean backwardEnabled;
    private boolean homeEnabled;

    private ToolBarController navigateListener;
    private ToolBarState state = ToolBarState.IDLE;

    /**
     * Runs from the Handler after the delay, or directly from collapse and onTouchEvent. It
     * deactivates only when ACTIVE. Each running animator is cancelled and its current value
     * stored at its own index, leaving 0 for idle or null entries. The array is passed on only if
     * at least one animator was running; for example, two animators with only the second running
     * give {0, value}.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            if (state == ToolBarState.ACTIVE) {
                boolean isAnimorRunning = false;
                int[] yValuesOfAnimors = new int[animators.size()];
                for (int i = 0; i < animators.size(); ++i) {
                    ObjectAnimator objectAnimator = animators.get(i);
                    if (objectAnimator == null || !objectAnimator.isRunning()) {
                        continue;
                    }
                    // The cast assumes every running animator animates an int property; a float
                    // one would throw ClassCastException.
                    yValuesOfAnimors[i] = (Integer) objectAnimator
                            .getAnimatedValue(objectAnimator.getPropertyName());
                    objectAnimator.cancel();
                    isAnimorRunning = true;
                }
                if (isAnimorRunning) {
                    deactivate(yValuesOfAnimors, null);
                } else {
                    deactivate(null, null);
                }
            }
            // Cleared even when not ACTIVE, so the next gesture starts on the delayed-hide path.
            advancedToolsActive = false;
        }
    };

    private View homeButton;
    private View windowButton;
    private View forwardButton;
    private View backwardButton;
    private ImageView menuButton;
    private ImageView redPointView;
    private ToolBarViewItem multiWindowCountView;
    /**
     * Text sizes and paddings for one- and two-digit window counts, read once in initViews and
     * used by setMultiWindowCount.
     */
    private float singleDigitTextSize;
    private float doubleDigitTextSize;
    private int toolBarPaddingTop;
    private int toolBarPaddingRight;

    /**
     * Makes the skin refresh and the extension report in updateExtRedPoint happen once, although
     * that method runs on every draw.
     */
    private boolean extRedPointChecked = false;

    public int getDimensionPixelSizeOfTooBarHeight() {
        // Loaded lazily, so a dimension of 0 would be reloaded on each call.
        if (toolBarHeight == 0) {
            toolBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.bv);
        }
        return toolBarHeight;
    }

    /**
     * Created on the constructing thread's looper. hideRunnable is posted to and removed from this
     * Handler only.
     */
    Handler handler = new Handler();

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        toolBarHeight = 0;
    }

    /**
     * Can only show the dot, never hide it. The next draw's updateExtRedPoint recomputes
     * visibility from prefs and may hide it again.
     */
    public void refreshRedPoint(){
        if(SettingsModel.getInstance().isToolbarHasRemind() 
                || BrowserPrefs.getInstance(getContext()).isToolbarMenuHasRemind()
                || CommonPrefs.getInstance(getContext()).isNewCmbExtensionArrived()){
            redPointView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Must run after the layout is inflated and before any setter, since the setters use the views
     * found here.
     */
    public void initViews() {
    	homeButton = findViewById(R.id.a07);
    	homeButton.setOnClickListener(this);
    	windowButton = findViewById(R.id.a06);
    	windowButton.setOnClickListener(this);
    	backwardButton = findViewById(R.id.a03);
    	backwardButton.setOnClickListener(this);
    	forwardButton = findViewById(R.id.a05);
    	forwardButton.setOnClickListener(this);
        menuButton = ((ImageView) findViewById(R.id.a08));
        menuButton.setOnClickListener(this);
        redPointView = (ImageView) findViewById(R.id.l8);
        multiWindowCountView = (ToolBarViewItem) this.findViewById(R.id.vo);
        Resources resource = mContext.getResources();
        singleDigitTextSize = resource.getDimensionPixelSize(R.dimen.fd);
        doubleDigitTextSize = resource.getDimensionPixelSize(R.dimen.fc);
        // The +8 and +10 pixel offsets are computed once from the inflated padding, so
        // setMultiWindowCount can apply them repeatedly without them growing.
        toolBarPaddingTop = multiWindowCountView.getPaddingTop() + 8;
        toolBarPaddingRight = multiWindowCountView.getPaddingRight() + 10;
        
        // Applies the starting skin so the buttons have drawables before the first draw.
        setSkin(MultiWindowController.isNormalTabMode(),
                SettingsModel.getInstance().isNightMode());
    }

    /**
     * Dismisses any save-password prompt, reports the click, runs the button's action, and finally
     * reports ICON_CLICK with the chosen action. An unknown id still reports, with action 0.
     */
    public void onClick(View v) {
        KTab.dismissSavePasswordOnUi();
        reportClick(v.getId());
        byte reportAction = 0;
        switch (v.getId()) {
            case R.id.a03:
            	VideoDownloadUtils.isNewDownload(null, "", "");
            	reportAction = HomepageReport2.ACTION_91;
                // Back and forward call the listener without a null check, so
                // setToolBarNavigateListener must have run before these buttons can be clicked.
                navigateListener.goBack();
                break;
            case R.id.a05:
            	reportAction = HomepageReport2.ACTION_92;
                navigateListener.goForward();
                break;
            case R.id.a06:
            	reportAction = HomepageReport2.ACTION_95;
                // Drops the pressed state before the window switcher opens.
                v.setPressed(false);
                if (navigateListener != null) {
                    navigateListener.showWindows();
                }
                break;
            case R.id.a07:
            	reportAction = HomepageReport2.ACTION_94;
                if (navigateListener != null) {
                    navigateListener.goHome();
                }
                break;
            case R.id.a08:
            	reportAction = HomepageReport2.ACTION_93;
                Intent it = new Intent();
                // The menu-shown broadcast goes out before the menu opens.
                it.setAction("event_webpage_menu_item_shown");
                getContext().sendBroadcast(it);
                
                // Runs only when the dot stood for a new extension and updateExtRedPoint had
                // marked it ready. Setting the clicked flag keeps updateExtRedPoint from showing
                // the extension dot again.
                if (CommonPrefs.getInstance(getContext()).isNewCmbExtensionArrived()
                        && CommonPrefs.getInstance(getContext()).isRedPointMainMenuReady()) {
                    new ExtMainReport((byte) 2, (byte) 2)
                            .report();
                    CommonPrefs.getInstance(getContext()).setRedPointMainMenuClicked(true);
                }
                // Hiding the dot also clears the toolbar-menu remind pref.
                setRedPointVisible(false);
                if (navigateListener != null) {
                    navigateListener.showMenu();
                }
                break;
            default:
                break;
        }
        HomepageReport2.report(HomepageReport2.ICON_CLICK, reportAction);
    }
    
    /**
     * Maps the button to a homepage code: back 1, forward 2, home 3, menu 4, window 5, anything
     * else -1. With no activity or controller it reports type 90 and opt 1; on the home page, type
     * 90 with the controller's exitMode; otherwise type 91 and opt 0. For example, back on a web
     * page gives code 1, type 91, opt 0.
     */
    private void reportClick(@IdRes int id) {
    	int buttonCode = -1;
        switch (id) {
            case R.id.a03:
            	buttonCode = 1;
                break;
            case R.id.a05:
                buttonCode = 2;
                break;
            case R.id.a06:
                buttonCode = 5;
                break;
            case R.id.a07:
                buttonCode = 3;
                break;
            case R.id.a08:
                buttonCode = 4;
                break;
        }
        HomepageReport.setHomepageType((byte)buttonCode);
        byte opt = 0;
        byte type = 90;
        if (BrowserActivity.getInstance() == null || BrowserActivity.getInstance().getController() == null) {
            opt = 1;
            type = 90;
        } else if (BrowserActivity.getInstance().getController().isCurrentHomePage()) {
            MainController controller = BrowserActivity.getInstance().getController();
            opt = controller.exitMode;
            type = 90;
        }else {
        	type = 91;
        }
        
        HomepageReport.reportHomepageOperation(type, opt);
    }
    

    /**
     * The flag is stored for applySkin, and a disabled button also stops being focusable.
     */
    public void setBackwardEnabled(boolean enable) {
        backwardEnabled = enable;
        backwardButton.setEnabled(enable);
        backwardButton.setFocusable(enable);
    }

    public void setForwardEnabled(boolean enable) {
        forwardEnabled = enable;
        forwardButton.setEnabled(enable);
        forwardButton.setFocusable(enable);
    }

    public void setHomeButtonEnable(boolean enable) {
        homeEnabled = enable;
        homeButton.setEnabled(enable);
        homeButton.setFocusable(enable);
    }

    public boolean getHomeButtonEnable() {
        return homeEnabled;
    }

    /**
     * Removes any pending hide first, so a delay started by an earlier gesture cannot deactivate
     * the tools mid-gesture.
     */
    private void activateTools() {
        handler.removeCallbacks(hideRunnable);
        if (navigateListener != null) {
            navigateListener.onToolsActivated();
        }
        state = ToolBarState.ACTIVE;
    }

    /**
     * Removes then posts, so at most one hide is pending and each call restarts the two-second
     * wait.
     */
    private void scheduleDeactivate() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, AUTO_DISSAPPEARING_TIME);
    }

    /**
     * Sets DEACTIVE before firing the mode's action, then resets the mode and tells the listener.
     * The actions run only when a listener is set.
     */
    private void deactivate(int original[], float distance[]) {
        state = ToolBarState.DEACTIVE;
        if (mode != ToolBarMode.NONE) {
            switch (mode) {
                case TOOL:
                    if (navigateListener != null) {
                        navigateListener.showMenu();
                    }
                    break;
                case HOME:
                    if (navigateListener != null) {
                        if (!homeLocked) {
                            navigateListener.goHome();
                        }
                    }
                    break;
                case WINDOW:
                    if (navigateListener != null) {
                        // A running window animation is stopped, along with the tool and home
                        // animators, before the window switcher is shown.
                        if (windowAnimating) {
                            if (toolAnimator != null) {
                                toolAnimator.cancel();
                            }
                            if (homeAnimator != null) {
                                homeAnimator.cancel();
                            }
                            if (windowAnimator != null) {
                                windowAnimator.cancel();
                            }
                        }
                        navigateListener.showWindows();
                    }
                    break;
                default:
                    break;
            }
        }
        mode = ToolBarMode.NONE;
        if (navigateListener != null) {
            navigateListener.onToolsDeactivated();
        }
    }

    public boolean isActive() {
        return state == ToolBarState.ACTIVE;
    }

    /**
     * Called from onDraw on every frame. The extension dot is wanted when a new extension has
     * arrived and its menu dot was never clicked. On the first call only, it posts a skin refresh
     * and refreshMainState to the UI thread with no delay, and reports the dot if it is wanted.
     * After that, a toolbar remind or a wanted extension dot marks the menu dot ready and shows
     * it. Otherwise the dot is hidden, overriding visibility set by refreshRedPoint or
     * setDownloadBubbleVisible.
     */
    private void updateExtRedPoint() {
        boolean showRedPoint = false;
        if (CommonPrefs.getInstance(getContext()).isNewCmbExtensionArrived()
                && !CommonPrefs.getInstance(getContext()).isRedPointMainMenuClicked()) {
            showRedPoint = true;
        }
        BrowserLog.debug("ToolBarViewNew", "showExtRedPoint=" + showRedPoint);
        if (!extRedPointChecked) {
            extRedPointChecked = true;
            ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    setSkin(MultiWindowController.isNormalTabMode(),
                            SettingsModel.getInstance().isNightMode());
                    if (navigateListener != null) {
                        navigateListener.refreshMainState();
                    }
                }
            }, 0);
            if (showRedPoint) {
                new ExtMainReport((byte) 1, (byte) 2)
                        .report();
            }
        }

        boolean toolbarHasRemind = BrowserPrefs.getInstance(getContext()).isToolbarMenuHasRemind();
        if (toolbarHasRemind || showRedPoint) {
            CommonPrefs.getInstance(getContext()).setRedPointMainMenuReady(true);
            setRedPointVisible(true);
        } else {
            setRedPointVisible(false);
        }
    }

    /**
     * Night mode wins over tab mode: night gives 256, day in normal tab mode gives 1, and any
     * other day case gives 0. For example, normal tabs at night give 256.
     */
    public void setSkin(boolean isNormalTabMode, boolean isNightMode) {
        int mode = 0;
            if (isNightMode) {
                mode = 256;
            } else if (isNormalTabMode) {
                mode = 1;
            }
        applySkin(isNormalTabMode, mode);
    }
    
    // Resource slots: 0 background, 1 forward, 2 backward, 3 home, 4 menu,
    // 5 window count background, 6 item background, 7 window count text color.
    private void applySkin(boolean isNormalTabMode, int mode) {
        try {
            setBackgroundResource(ToolbarStyle.getResource(mode,
                    0));
            // Re-applies the stored enabled flags along with the new drawables.
            forwardButton.setEnabled(forwardEnabled);
            backwardButton.setEnabled(backwardEnabled);
            homeButton.setEnabled(homeEnabled);

            ((ImageView) forwardButton).setImageResource(ToolbarStyle.getResource(mode,
                    1));
            ((ImageView) backwardButton).setImageResource(ToolbarStyle.getResource(mode,
                    2));
            ((ImageView) homeButton).setImageResource(ToolbarStyle.getResource(mode,
                    3));
            menuButton.setImageResource(ToolbarStyle.getResource(mode,
                    4));
            // In normal tab mode this slot uses mode 1 even at night, the same resource as the day
            // normal-tab skin, while the other slots use 256.
            multiWindowCountView.setBackgroundResource(ToolbarStyle.getResource(
                    isNormalTabMode ? 1 : mode,
                    5));
            multiWindowCountView.setTextColor(getResources().getColor(
                    ToolbarStyle.getResource(mode, 7)));
            multiWindowCountView.setVisibility(View.VISIBLE);
            int backgroundResId = ToolbarStyle.getResource(mode, 6);
            forwardButton.setBackgroundResource(backgroundResId);
            backwardButton.setBackgroundResource(backgroundResId);
            homeButton.setBackgroundResource(backgroundResId);
            menuButton.setBackgroundResource(backgroundResId);
            windowButton.setBackgroundResource(backgroundResId);
        } catch (Exception e) {
            DebugLog.log("ToolBar", e.toString());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        touchHandled = false;
        if (touchArea.contains((int) x, (int) y)) {
            if (action == MotionEvent.ACTION_DOWN && !homeLocked) {
                if (state == ToolBarState.ACTIVE) {
                    advancedToolsActive = true;
                }
                BrowserLog.debug("ToolBarViewNew", "activeAdvanceTools");
                activateTools();
                touchHandled = true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (touchHandled || !isActive()) {
            float y = ev.getY();
            // Within the outer branch this is true only when touchHandled is set, since the outer
            // test already let the inactive, unhandled case through.
            if (touchHandled || isActive()) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (y <= topAreaLimit) {
                            pressedInTopArea = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touchHandled = false;
                        // A press and release both in the top area collapse the tools at once.
                        // Otherwise, with no mode and no second press, the hide waits two seconds;
                        // anything else hides now.
                        if (y <= topAreaLimit && pressedInTopArea) {
                            BrowserLog.debug("ToolBarViewNew", "invalid");
                            collapse();
                            pressedInTopArea = false;
                        } else if (mode == ToolBarMode.NONE && !advancedToolsActive) {
                            scheduleDeactivate();
                        } else {
                            hideRunnable.run();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            } else {
                return super.onTouchEvent(ev);
            }
        } else {
            collapse();
            return true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The red dot state is rechecked on every draw.
        updateExtRedPoint();
    }

    /**
     * Does nothing unless ACTIVE.
     */
    public void collapse() {
        if (state == ToolBarState.ACTIVE) {
            hideRunnable.run();
        }
    }

    public void setToolBarNavigateListener(ToolBarController listener) {
        navigateListener = listener;
    }

    public ToolBarController getToolBarListener() {
        return navigateListener;
    }

    /**
     * One digit uses the single-digit size and two digits the double-digit size, both with the
     * stored padding. Three or more digits keep the last size and padding; for example, 7 and 12
     * switch sizes, while 100 only changes the text. A negative single digit such as -1 has length
     * 2 and gets the two-digit size.
     */
    public void setMultiWindowCount(int count) {
        String countStr = "" + count;
        if (countStr != null) {
            if (countStr.length() == 1) {
                multiWindowCountView.setTextSize(singleDigitTextSize);
                multiWindowCountView.setPadding(multiWindowCountView.getPaddingLeft(), 
                                                toolBarPaddingTop, 
                                                toolBarPaddingRight,
                                                multiWindowCountView.getPaddingBottom());
            } else if (countStr.length() == 2) {
                multiWindowCountView.setTextSize(doubleDigitTextSize);
                multiWindowCountView.setPadding(multiWindowCountView.getPaddingLeft(), 
                        toolBarPaddingTop, 
                        toolBarPaddingRight,
                        multiWindowCountView.getPaddingBottom());
            }
            multiWindowCountView.setText(countStr);
        }
    }

	/**
	 * Listener registration follows attachment, so the service stops calling a toolbar once it is
	 * off-window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerNotification();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotification();
	}

	private void unregisterNotification() {
		NotificationService.getInstance().removeListener(NotificationService.CHANNEL_SECONDARY, this);
	}

	public void registerNotification() {
		NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);
	}

	/**
	 * param1 must be a Boolean night-mode flag; a null one throws NullPointerException when
	 * unboxed for setSkin.
	 */
	@Override
	public void notify(int eventCode, Object param1, Object param2) {
		if (eventCode == NotificationService.CHANNEL_SECONDARY){
			Boolean bNightMode = (Boolean)param1;
			setSkin(MultiWindowController.isNormalTabMode(), bNightMode);
		}
	}
	
    /**
     * Changes only the view, not the prefs, and needs initViews to have run.
     */
    public void hideRedPoint() {
        redPointView.setVisibility(View.GONE);
    }

    /**
     * The dot on the menu button that tells of a finished download. Unlike setRedPointVisible,
     * hiding it leaves the toolbar-menu remind pref alone.
     */
    public void setDownloadBubbleVisible(boolean visible) {
        if (redPointView != null) {
            redPointView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The menu button shows as selected while the menu popup is open.
     */
    public void setMenuShowing(boolean showing) {
        if (menuButton != null) {
            menuButton.setSelected(showing);
        }
    }

    /**
     * Hiding clears the toolbar-menu remind pref even if the dot view has not been found yet;
     * showing leaves prefs unchanged.
     */
    public void setRedPointVisible(boolean isVisible) {
        if (isVisible == false) {
            BrowserPrefs.getInstance(getContext()).setToolbarMenuHasRemind(false);
        }

        if (redPointView != null) {
            if (isVisible) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                hideRedPoint();
            }
        }
    }
}
