/*
 * Runs a tab-switcher gallery drawn with OpenGL over the browser content. On first use it builds a
 * GL scene: the gallery, a card, an animation view, a background and hint views. It then drives
 * the enter, slide, fold, mode-switch and exit animations through a MultiWindowStateManager, whose
 * listener callbacks come back into this class. Work is split between the UI thread (tabs,
 * windows, view order) and the GL thread (scene changes), so many steps post runnables across.
 * _logicState holds a pending show request until GL setup finishes. Gallery callbacks update the
 * adapter first and then ask MainController to change real tabs.
 */
package com.drarivik.browser.tabswitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.DefaultBrowserReport;
import com.drarivik.browser.screen.controller.DefaultBrowserHelper;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.tabswitch.MultiWindowStateManager.AnimationAction;
import com.drarivik.browser.tabswitch.MultiWindowStateManager.MultiWindowState;
import com.drarivik.browser.tabswitch.TabSwitchViewManager.TabGalleryAction;
import com.drarivik.browser.tabswitch.gl_draw.EmptyTabView;
import com.drarivik.browser.tabswitch.gl_draw.FadeTransitionView;
import com.drarivik.browser.tabswitch.gl_draw.GLTabGallery;
import com.drarivik.browser.tabswitch.gl_draw.GLUIView;
import com.drarivik.browser.tabswitch.gl_draw.MultiWindowSwitchView;
import com.drarivik.browser.tabswitch.gl_draw.SlideTransitionView;
import com.drarivik.browser.tabswitch.gl_draw.SwitchHintView;
import com.drarivik.browser.tabswitch.gl_draw.TabAnimView;
import com.drarivik.browser.tabswitch.gl_draw.TabSwitchView;
import com.drarivik.browser.tabswitch.gl_draw.TabTitleView;
import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.FboResource;
import com.drarivik.browser.tabswitch.gl_draw.data.GLResourceManager;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLCapabilities;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.tabswitch.gl_draw.glutil.GLTextureUtils;
import com.drarivik.browser.tabswitch.item.TabGalleryAdapter;
import com.drarivik.browser.tabswitch.item.TabItem;
import com.drarivik.browser.tabswitch.item.TabPageItem;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.telbenex.cc.R;

import javax.microedition.khronos.opengles.GL10;

import org.chromium.base.ThreadUtils;

/**
 * Manager that handles the entire MultiWindow UI.
 */
public class MultiWindowController implements MultiWindowStateManager.OnAnimatListener,
        MultiWindowStateManager.OnStateChangeListener, GLTabGallery.Listener, GLView.OnTouchListener {
    /**
     * Set in init and used by nearly every method, so init must run before any show, close or
     * touch handling.
     */
    private MainController mainController;
    /**
     * Receives the GLUIView at child index 0; parentContainer is the view raised back to the front
     * when the gallery exits.
     */
    private ViewGroup container;
    private ViewGroup parentContainer;
    private KTabController tabController;
    /**
     * Stays null until the first showGallery or showGalleryForMode call, so several public methods
     * treat null as meaning the gallery was never opened.
     */
    private GLUIView glUiView;
    /**
     * Assigned only inside the GL scene-setup callback in initGlView; blendColors dereferences it,
     * so it must not run before setup.
     */
    private GLView mGLRootView;
    private GLView mActionBarView;
    private GLTabGallery mLeakPreviewGallery;
    private MultiWindowSwitchView mTabSwitchBg;
    private EmptyTabView mTabSwitchMaskPage;
    private SwitchHintView mTabSwitchCardView;
    private TabAnimView mTabSwitchAnimView;
    private Resources mResources;
    private TabGalleryAdapter mTabAdapter;
    private View mTipView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mTipLayoutParams;
    private SlideTransitionView mCloseAllTipsView;
    private FadeTransitionView mCloseArrowTipsView;
    private TabTitleView mIncognitoHintView;
    private TabTitleView mNormalHintView;
    /**
     * Created together with glUiView in initGlView, so a non-null glUiView implies a non-null
     * stateManager.
     */
    private MultiWindowStateManager stateManager;

    private TabSwitchViewManager actionBarController;
    private TabSwitchView tabSwitchView;

    /**
     * Passed as the duration to every fixed-length stateManager animation; onTouch also uses
     * DURATION / 6, that is 50, as a post delay in milliseconds.
     */
    private final static int DURATION = 300;
    /**
     * The two gradient end colors for the GL root background; blendColors mixes each of them
     * toward COLOR_MIX.
     */
    private final static int COLOR_NORMAL = 0xff00264C;
    private final static int COLOR_INCOGNITO = 0xffA4B9CF;
    private final static int COLOR_MIX = 0xff2F2F2F;

    /**
     * Counts tab deletions by mode: index 1 when isNormalTabMode() is true, otherwise index 0;
     * onItemDeleted reads it to decide when to offer close-all.
     */
    private int[] mWindowCounts = new int[2];

    private static final int NONE = 0;
    private static final int INITED = 1;
    private static final int SHOW_NORMAL = 2;
    private static final int SHOW_INCOGNITO = 3;
    private static final int SHOW_NORMAL_SLIDE = 4;
    /**
     * NONE until the first show request; initGlView stores the requested SHOW_* value, and the
     * setup callback replaces it with INITED before replaying that request.
     */
    int _logicState = NONE;
    /**
     * Set true only after the entry frames have rendered in startEnterAnimation, and reset in
     * finishExit; together with mInTransition it forms isActive.
     */
    private boolean mGalleryVisible = false;
    /**
     * Raised when an enter or mode-switch starts and cleared when the Init/Entering or
     * IncognitoModeSwitch animation ends.
     */
    private boolean mInTransition = false;
    /**
     * nanoTime stamp taken at the start of enter and exit, used only for the timing toasts shown
     * when GL debugging is enabled.
     */
    private long mStartTime = 0;
    /**
     * Guards the pairing of WindowManager addView/removeView and receiver register/unregister for
     * the tip window.
     */
    private boolean mTipShowing = false;
    /**
     * Switches the tip between its two layouts; it is set by the cancel button and cleared by the
     * action button.
     */
    private boolean mTipButtonGrey = false;

    /**
     * Stays true from the start of an enter until finishExit finishes; resumeGl only resumes the
     * GL view while this holds.
     */
    public boolean isActive() {
        return mGalleryVisible || mInTransition;
    }

    /**
     * Stores dependencies and builds the adapter only; the GL view and state manager are created
     * lazily by initGlView on the first show.
     */
    public void init(MainController controller, ViewGroup container, ViewGroup parentContainer) {
        TabSwitchBitmaps.getInstance().init(controller);
        mainController = controller;
        mResources = mainController.getContext().getResources();
        this.parentContainer = parentContainer;
        tabController = mainController.getTabController();
        this.container = container;
        mTabAdapter = new TabGalleryAdapter(tabController, mainController);
        mWindowManager = (WindowManager) mainController.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Only the first call builds anything; after that glUiView is non-null and _logicState stays
     * INITED. On that first call the caller sees _logicState equal to its own action rather than
     * INITED, so it skips its body. The posted runnable replays the call later. Example:
     * showGallery stores SHOW_NORMAL and returns; after setup, act is SHOW_NORMAL, _logicState
     * becomes INITED, and showGallery runs again with setup skipped.
     */
    private void initGlView(final int action) {
        if (glUiView == null) {
            _logicState = action;
            glUiView = new GLUIView(container.getContext(), null);
            // Index 0 places the GL view beneath the container's other children until
            // bringViewToFront raises it after the entry frames.
            container.addView(glUiView, 0);
            actionBarController = new TabSwitchViewManager();
            actionBarController.init(this, mActionBarView, mResources);
            stateManager = new MultiWindowStateManager();
            // The scene is assembled inside this callback, which ends by posting back to the UI
            // thread to replay the pending show request.
            glUiView.setupGlScene(new Runnable() {

                @Override
                public void run() {
                    mGLRootView = glUiView.getGLRootView();
                    // Starts the new scene from an empty resource set before any view creates
                    // textures.
                    GLResourceManager.getInstance().clear();
                    Context context = KApplication.getInstance();
                    Resources resource = context.getResources();

                    mLeakPreviewGallery = new GLTabGallery(context);
                    mGLRootView.setBackgroundColor(COLOR_NORMAL, COLOR_INCOGNITO);
                    mGLRootView.addChild(mLeakPreviewGallery);
                    tabSwitchView = new TabSwitchView(context);
                    mGLRootView.addChild(tabSwitchView);
                    mTabSwitchMaskPage = new EmptyTabView(resource);
                    mGLRootView.addChild(mTabSwitchMaskPage);
                    mTabSwitchCardView = new SwitchHintView(resource);
                    mGLRootView.addChild(mTabSwitchCardView);
                    mTabSwitchAnimView = new TabAnimView();
                    mGLRootView.addChild(mTabSwitchAnimView);
                    mTabSwitchBg = new MultiWindowSwitchView();
                    mGLRootView.addChild(mTabSwitchBg);
                    mIncognitoHintView = new TabTitleView(resource);
                    mGLRootView.addChild(mIncognitoHintView);
                    mNormalHintView = new TabTitleView(resource);
                    mGLRootView.addChild(mNormalHintView);

                    mCloseAllTipsView = new SlideTransitionView();
                    mGLRootView.addChild(mCloseAllTipsView);
                    mCloseArrowTipsView = new FadeTransitionView();
                    mGLRootView.addChild(mCloseArrowTipsView);
                    // The listeners are registered here only, so animation and state callbacks
                    // cannot reach this controller before the scene exists.
                    stateManager.addAnimatListener(MultiWindowController.this);
                    stateManager.addStateChangeListener(MultiWindowController.this);
                    actionBarController.setGallery(mLeakPreviewGallery);
                    // Taps on the card reach onTouch, which may open a new tab.
                    mTabSwitchCardView.setOnTouchListener(MultiWindowController.this);

                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The pending action is read and _logicState is set to INITED before
                            // dispatch, so the replayed show call finds INITED and runs its body.
                            int act = _logicState;
                            _logicState = INITED;
                            if (SHOW_NORMAL == act) {
                                showGallery();
                            } else if (SHOW_INCOGNITO == act) {
                                showGalleryForMode(true);
                            } else if (SHOW_NORMAL_SLIDE == act) {
                                showGalleryForMode(false);
                            } else {
                                // Reached when no SHOW_* request was pending (NONE or INITED);
                                // nothing is shown.
                                Log.d("MultiWindowController", "why ?");
                            }
                        }
                    });
                }
            });
            // Made visible at once, even though the scene callback may not have run yet.
            glUiView.setVisibility(View.VISIBLE);
        }
    }

    public TabTitleView getIncognitoHintView() {
        return mIncognitoHintView;
    }

    public TabTitleView getNormalHintView() {
        return mNormalHintView;
    }

    public SlideTransitionView getCloseAllTipsView(){
        return mCloseAllTipsView;
    }


    public FadeTransitionView getCloseArrowTipsView() {
        return mCloseArrowTipsView;
    }

    /**
     * Delays revealing the GL view until a few frames have rendered. With frames at 4, the check
     * frames-- < 0 is false on the first five frames (values 4 to 0) and true on the sixth (value
     * -1). The hook then removes itself and continues on the UI thread. createNewTab is true only
     * from showGalleryForMode, where a copy tab is opened in the current mode before the animation
     * starts.
     */
    private void startEnterAnimation(final boolean createNewTab, final float startVal, final float endVal) {
        resumeGl();
        GLRender.IRenderFrame animRunnable = new GLRender.IRenderFrame() {
            private int frames = 4;

            @Override
            public void onFrame(GL10 gl) {
                if (frames-- < 0) {
                    // Removing the hook first makes the rest of this block run once per call.
                    GLRender.removeRenderFrame(this);
                    ThreadUtils.postOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (GLCapabilities.getInstance().isDebugEnabled()) {
                                long usedNanos = System.nanoTime() - mStartTime;
                                float usedMillis = (float) usedNanos / 1000000;
                                ToastUtils.showShortText(KApplication.getInstance(), "Time Used to Enter: " + usedMillis);
                            }

                            // Enables input, raises the GL view above parentContainer and marks
                            // the gallery visible, all before the animation begins.
                            setGlEnabled(true);
                            bringViewToFront(true);
                            mGalleryVisible = true;
                            if (createNewTab) {
                                mainController.openCopyTab(isNormalTabMode());
                                updateTabState();
                                TabSwitchBitmaps.getInstance().loadBitmaps(isNormalTabMode());
                            }
                            // The animation from startVal to endVal is started on the GL thread.
                            GLUIView.runOnGlThread(new Runnable() {

                                @Override
                                public void run() {
                                    stateManager.startAnimation(startVal, endVal, DURATION);
                                }

                            });
                        }

                    });
                }
            }
        };
        GLRender.addRenderFrame(animRunnable);
        // Pushes the start value through the listeners at once, so the frames counted above are
        // drawn at the starting position.
        stateManager.notifyAnimationUpdate(startVal);
        // Unpauses the renderer; without this the frame hook would never be called and the entry
        // would not finish.
        GLRender.setPaused(false);
    }

    /**
     * Opens the gallery for the mode of the current tab. On the very first call only GL setup is
     * triggered, and the body runs when the setup callback replays it.
     */
    public void showGallery() {
        initGlView(SHOW_NORMAL);
        
        if (INITED == _logicState) {
            glUiView.onResume();
            mInTransition = true;
            mStartTime = System.nanoTime();
            // Clears and suspends thumbnail capture, saves the mode from the current tab and
            // rebuilds the adapter items for that mode.
            prepareForEnter();
            TabSwitchBitmaps.getInstance().loadBitmaps(isNormalTabMode());
            final Rect bounds = new Rect();
            // Bounds are read on the UI thread and captured as final for use inside the GL-thread
            // runnable.
            mainController.getContentBounds(bounds);
            GLUIView.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    glUiView.resetScene();
                    blendColors(1.0f);
                    mLeakPreviewGallery.setVisible(true);
                    mTabSwitchMaskPage.setVisible(true);
                    mTabSwitchCardView.setVisible(true);
                    mLeakPreviewGallery.setWindowStateManager(stateManager);
                    // Cards are half the content size in each dimension, e.g. 1080x1920 content
                    // gives 540x960 cards.
                    AdCacheManager.getInstance().setCardSize(bounds.width()/2, bounds.height()/2);
                    mLeakPreviewGallery.setBounds(0, 0, GLView.screenWidth, GLView.screenHeight);
                    mLeakPreviewGallery.setSize(bounds.width()/2, bounds.height()/2);
                    mLeakPreviewGallery.setAdapter(mTabAdapter, isNormalTabMode());
                    mLeakPreviewGallery.setListener(MultiWindowController.this);
                    float[] size = mTabSwitchCardView.getContentSize();
                    float x = (GLView.screenWidth - size[0]) / 2f;
                    float y = GLView.screenHeight;
                    // The card is centred horizontally and starts at y = screenHeight, just below
                    // the screen; onAnimationUpdate raises it as progress grows.
                    mTabSwitchCardView.setBounds(x, y, size[0], size[1]);
                    mTabSwitchCardView.setReversed(isNormalTabMode(), 1.0f);
                    mTabSwitchAnimView.setWindowStateManager(stateManager);
                    mTabSwitchAnimView.setBounds(0, 0, 0, 0);
                    tabSwitchView.setListener(MultiWindowController.this);
                    tabSwitchView.setStateManager(stateManager);
                    // The tab count comes from getCount(false) and the incognito count from
                    // getCount(true), independent of the current mode.
                    tabSwitchView.setTabCount(mTabAdapter.getCount(false));
                    tabSwitchView.setIncognitoTabCount(mTabAdapter.getCount(true));
                    tabSwitchView.setBounds(0, 0, GLView.screenWidth, mResources.getDimension(R.dimen.c4));
                    mTabSwitchMaskPage.layoutContent();
                    // The empty-page mask is fully shown only when the mode flag is true and the
                    // adapter holds no items for that mode; otherwise it is hidden.
                    if (isNormalTabMode() && mTabAdapter.getCount(isNormalTabMode()) == 0) {
                        mTabSwitchMaskPage.setProgress(1.0f);
                    } else {
                        mTabSwitchMaskPage.setProgress(0);
                    }
                    mTabSwitchBg.setBounds(0, 0, GLView.screenWidth, GLView.screenHeight);
                    mTabSwitchBg.setBitmaps(TabSwitchBitmaps.getInstance().getPrimaryBitmap(isNormalTabMode()), TabSwitchBitmaps.getInstance().getSecondaryBitmap(isNormalTabMode()));
                    mTabSwitchBg.setStateManager(stateManager);
                    if (isNormalTabMode()) {
                        actionBarController.switchTo(TabGalleryAction.normal);
                    } else {
                        actionBarController.switchTo(TabGalleryAction.incognito);
                    }
                    GLRender.setEnabled(true);
                    mLeakPreviewGallery.startEntering(getWindowBounds());
                    // createNewTab is false here, so entering the gallery this way never opens a
                    // tab.
                    startEnterAnimation(false, 0.0f, 1.0f);
                }
            });
        }
    }

    /**
     * Shrinks the current page's thumbnail from full content bounds into a centred half-size rect,
     * then runs the three-phase mode switch that onAnimationEnd chains. incognito picks which
     * pending action initGlView records and is passed to setAnimate.
     */
    public void showGalleryForMode(final boolean incognito) {
        if (incognito) {
            initGlView(SHOW_INCOGNITO);
        } else {
            initGlView(SHOW_NORMAL_SLIDE);
        }

        if (INITED == _logicState) {
            KTab current = tabController.getCurrentTab();
            // With no current tab nothing starts, and mInTransition is left unchanged.
            if (null == current) {
                return;
            }

            mStartTime = System.nanoTime();
            glUiView.onResume();
            mInTransition = true;
            TabSwitchBitmaps.getInstance().loadBitmaps(isNormalTabMode());
            // The saved flag is the negation of the current tab's private-browsing state; the rest
            // of the method reads it through isNormalTabMode.
            saveNormalTabMode(!current.isPrivateBrowsing());
            ThumbnailCache.getInstance().clearThumbs();
            ThumbnailCache.getInstance().setSuspended(true);
            final Rect bounds = new Rect();
            mainController.getContentBounds(bounds);
            GLUIView.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    blendColors(0);
                    mLeakPreviewGallery.setVisible(false);
                    mTabSwitchMaskPage.setVisible(false);
                    mTabSwitchCardView.setVisible(false);
                    mTabSwitchAnimView.setVisible(true);
                    mLeakPreviewGallery.setWindowStateManager(null);
                    mTabSwitchAnimView.setWindowStateManager(stateManager);
                    RectF from = new RectF(bounds);
                    RectF to = new RectF(bounds);
                    // Insetting by a quarter of each dimension gives a centred half-size target,
                    // e.g. 1080x1920 is inset by 270 and 480 to a 540x960 rect.
                    to.inset(from.width()/4f, from.height()/4f);

                    Bitmap bitmap = ThumbnailCache.getInstance().getThumbnail(tabController.getCurrentIndex());

                    mTabSwitchAnimView.setBounds(from);
                    mTabSwitchAnimView.setRects(from, to);
                    mTabSwitchAnimView.setTexture(new BitmapTexture(bitmap));
                    mTabSwitchAnimView.setAnimate(incognito);
                    tabSwitchView.setListener(MultiWindowController.this);
                    tabSwitchView.setStateManager(stateManager);
                    // Both counters are zeroed for the mode-switch animation.
                    tabSwitchView.setTabCount(0);
                    tabSwitchView.setIncognitoTabCount(0);
                    tabSwitchView.setBounds(0, 0, GLView.screenWidth, mResources.getDimension(R.dimen.c4));

                    mTabSwitchBg.setBounds(0, 0, GLView.screenWidth, GLView.screenHeight);
                    mTabSwitchBg.setBitmaps(TabSwitchBitmaps.getInstance().getPrimaryBitmap(isNormalTabMode()), TabSwitchBitmaps.getInstance().getSecondaryBitmap(isNormalTabMode()));
                    mTabSwitchBg.setStateManager(stateManager);
                    GLRender.setEnabled(true);
                    // State IncognitoModeSwitch with action SwitchModeIn; when this animation
                    // ends, onAnimationEnd moves on to ModeSwitching and then SwitchModeOut.
                    stateManager.setState(MultiWindowState.IncognitoModeSwitch);
                    stateManager.setAction(AnimationAction.SwitchModeIn);
                    startEnterAnimation(true, 0.0f, 1.0f);
                }
            });
        }
    }

    public void refreshTabs() {
        // Refreshes only while the gallery's GL view exists and is visible.
        if (null != glUiView && null != mLeakPreviewGallery && glUiView.getVisibility() == View.VISIBLE) {
            mLeakPreviewGallery.onIdle();
        }
    }

    /**
     * Returns false before the GL view exists; otherwise true only in the Normal or Folded state.
     */
    public boolean isNormalWindowState() {
    	
        if (null == glUiView) {
            return false;
        } else {
        	MultiWindowState state = stateManager.getState();
            if (state == MultiWindowState.IncognitoModeSwitch) {
                return false;
            }
            return state == MultiWindowState.Normal || state == MultiWindowState.Folded;
        }
    }

    /**
     * Runs {@link #onReady()} when the GL view is ready, {@link #onNotReady()} otherwise.
     */
    abstract class ReadyRunnable implements Runnable {

        public abstract void onReady();

        /**
         * The default does nothing, so work queued before the GL view is ready is dropped unless a
         * subclass overrides this.
         */
        public void onNotReady() {

        }

        @Override
        public void run() {
            if (glUiView.isReady()) {
                onReady();
            } else {
                onNotReady();
            }
        }
    };

    /**
     * Skips the exit animation and tears the gallery down directly; it does nothing until GL setup
     * has finished.
     */
    public void closeGallery() {
        if (null != glUiView && INITED == _logicState) {
            exitGallery();
        }
    }

    /**
     * Runs only when the view is ready and the state manager is idle in Normal or Folded. Folded
     * unfolds the gallery. In Normal, when the mode flag is true and no private items exist, it
     * slides; otherwise it focuses the item at getOtherCount(mode).
     */
    public void handleSwipeUp() {
        if (null != glUiView && INITED == _logicState) {
            glUiView.queueRunnable(new ReadyRunnable() {

                @Override
                public void onReady() {
                	MultiWindowState state = stateManager.getState();
                    AnimationAction action = stateManager.getAction();

                    if ((state == MultiWindowState.Normal || state == MultiWindowState.Folded) && action == AnimationAction.None) {
                        if (state == MultiWindowState.Folded) {
                            mLeakPreviewGallery.onWindowStateChanged(MultiWindowState.Folded, AnimationAction.Unfolding);
                        } else {
                            if (isNormalTabMode() && mTabAdapter.getPrivateCount() == 0) {
                                startSlideIn();
                            } else {
                                onItemFocused(mTabAdapter.getOtherCount(isNormalTabMode()));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Marshalled to the UI thread; it pauses only after GL setup has finished.
     */
    public void pauseGl() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != glUiView && INITED == _logicState) {
                    glUiView.onPause();
                }
            }
        });
    }

    /**
     * Marshalled to the UI thread; it resumes only while isActive() holds when the runnable runs.
     */
    public void resumeGl() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != glUiView && isActive()) {
                    glUiView.onResume();
                }
            }
        });
    }

    /**
     * Returns SettingsModel's incognito-mode setting as is; saveNormalTabMode writes the same
     * setting, so true means the same thing in every mode check here.
     */
    public static boolean isNormalTabMode() {
        return SettingsModel.getInstance().isIncognitoMode();
    }

    /**
     * Writing true also hides the incognito tips if they are still shown; writing false leaves the
     * tips setting alone.
     */
    public static void saveNormalTabMode(boolean normalTab) {
        SettingsModel.getInstance().setIncognitoMode(normalTab);
        if (normalTab && SettingsModel.getInstance().isShowIncognitoTips()) {
            SettingsModel.getInstance().hideIncognitoTips();
        }
    }

    /**
     * The UI-thread runnable hides the tip, raises parentContainer and resumes thumbnail capture.
     * finishExit is posted 80 ms later, so it runs after that runnable, which was posted first.
     */
    private void exitGallery() {
        GLRender.requestRender();
        mStartTime = System.nanoTime();
        actionBarController.switchTo(TabGalleryAction.none);
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideTipWindow();
                bringViewToFront(false);
                ThumbnailCache.getInstance().setSuspended(false);
            }
        });

        ThreadUtils.postOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                finishExit();
            }

        }, 80);
    }

    /**
     * Teardown runs on the GL thread first: adapter items, animation, gallery, FBOs and GL
     * resources. The bitmaps are recycled only in the UI runnable posted at its end. pauseGl
     * checks _logicState rather than mGalleryVisible, so clearing the flag first does not stop the
     * pause.
     */
    private void finishExit() {
        GLUIView.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                mTabAdapter.clearItems();
                stateManager.stopAnimation();
                mLeakPreviewGallery.setListener(null);
                mLeakPreviewGallery.clearAll();
                GLRender.setEnabled(false);
                FboResource.getInstance().reset();
                GLResourceManager.getInstance().clear();

                ThreadUtils.postOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        TabSwitchBitmaps.getInstance().recycle();
                        mGalleryVisible = false;
                        pauseGl();
                        mainController.resetHomeState();
                        if (GLCapabilities.getInstance().isDebugEnabled()) {
                            long usedNanos = System.nanoTime() - mStartTime;
                            float usedMillis = (float) usedNanos / 1000000;
                            ToastUtils.showShortText(KApplication.getInstance(), "Time Used to Close: " + usedMillis);
                        }
                    }

                });
            }
        });
    }

    /**
     * selectTab gives the tab to switch to, or null, in which case nothing changes. The switch and
     * thumbnail update run on the UI thread.
     */
    @Override
    public void onItemSelected(int position) {
        GLRender.requestRender();
        final KTab tab = mTabAdapter.selectTab(isNormalTabMode(), position);
        if (tab != null) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabController.switchToTab(tab);
                    // The thumbnail of the selected tab is recaptured in place after switching.
                    ThumbnailCache.getInstance().updateThumb(tabController.getTabIndex(tab));
                }
            });
        }
    }

    /**
     * Only page items lead to a tab switch. The gallery's 300 ms exit starts at once and the real
     * switch is posted 50 ms later. GL input is disabled just before the switch.
     */
    @Override
    public void onItemFocused(int position) {
        GLRender.requestRender();
        final boolean mode = isNormalTabMode();
        TabItem item = mTabAdapter.selectItem(mode, position);
        if (item != null && item instanceof TabPageItem) {
            final KTab tab = item.getTab();
            ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the runnable runs, not when the item was
                    // focused.
                    int index = tabController.getTabIndex(tab);
                    setGlEnabled(false);
                    mainController.switchTab(index);
                }
            }, 50);
            mLeakPreviewGallery.startExiting(300);
        }
    }

    /**
     * Checks only when the ad-removal count is exactly 2 or exactly 7, the ad guide is enabled and
     * this app is not the default browser; the tip then appears after 150 ms.
     */
    private void maybeShowTip() {
        CommonPrefs mCommonPrefs = CommonPrefs.getInstance(mainController.getContext());
        if (mCommonPrefs.getTabAdRemovedTimes() == 2
                || mCommonPrefs.getTabAdRemovedTimes() == 7) {
            boolean isEnabled = BrowserConfig.isAdGuideEnabled();
            if (isEnabled && !BrowserUtils.isDefaultBrowser(KApplication.getInstance()
                    .getApplicationContext())) {
                ThreadManager.postDelayed(0, new Runnable() {

                    @Override
                    public void run() {
                        showTipWindow();
                    }
                }, 150);
            }
        }
    }

    /**
     * The view and its layout params are created once and reused on later calls. The window is a
     * non-focusable overlay at the bottom centre that watches outside touches. A receiver for
     * ACTION_CLOSE_SYSTEM_DIALOGS is registered each time the tip is added.
     */
    private void showTipWindow() {
        if (!mTipShowing) {
            if (null == mTipView) {
                mTipView = LayoutInflater.from(mainController.getContext()).inflate(R.layout.ga, null);
                mTipLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                mTipLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                mTipView.findViewById(R.id.jn).setVisibility(View.GONE);
            }
            updateTipButtons();
            mWindowManager.addView(mTipView, mTipLayoutParams);
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mainController.getContext().registerReceiver(mHomeKeyEvent, filter);
            mTipShowing = true;
        }
    }

    /**
     * Rebinds both listeners and refills the texts every call. Cancel sets the grey flag and
     * re-renders. In the grey layout the action button only clears the flag, hides the tip and
     * skips the default-browser prompt. Each render sends its own report call.
     */
    private void updateTipButtons() {
        final TextView titleView = (TextView) mTipView.findViewById(R.id.zi);
        final TextView actionButton = (TextView) mTipView.findViewById(R.id.f0);
        final TextView cancelButton = (TextView) mTipView.findViewById(R.id.ex);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTipButtonGrey) {
                    mTipButtonGrey = false;
                } else {
                    DefaultBrowserHelper.promptSetDefaultBrowserNow(mainController.getActivity());
                    DefaultBrowserReport.defaultValue = 3;
                    DefaultBrowserReport.reportDefaultBrowser(0, 0, 1, 3);
                }
                hideTipWindow();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTipButtonGrey = true;
                updateTipButtons();
                DefaultBrowserReport.reportDefaultBrowser(0, 0, 2, 3);
            }
        });

        if (mTipButtonGrey) {
            titleView.setText(mainController.getContext().getString(R.string.dk));
            actionButton.setText(mainController.getContext().getString(R.string.d4));
            cancelButton.setVisibility(View.GONE);
            DefaultBrowserReport.reportDefaultBrowser(0, 5, 3);
        } else {
            titleView.setText(mainController.getContext().getString(R.string.dn));
            actionButton.setText(mainController.getContext().getString(R.string.gj));
            cancelButton.setText(mainController.getContext().getString(R.string.qj));
            cancelButton.setVisibility(View.VISIBLE);
            DefaultBrowserReport.reportDefaultBrowser(0, 4, 3);
        }
    }

    /**
     * unregisterReceiver is wrapped because the receiver may already be unregistered;
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private void hideTipWindow() {
        if (mTipShowing) {
            mWindowManager.removeView(mTipView);
            mTipShowing = false;
            try {
                mainController.getContext().unregisterReceiver(mHomeKeyEvent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A locked position records an ad click and may show the tip before removal. In the other
     * mode, deleting leaves an empty normal list, so the exit animation starts and a fresh tab is
     * opened. Close-all is offered once this mode has two or more deletions and at least two items
     * remain, e.g. with 4 tabs the second delete leaves 2 and offers it. Fewer than 2 remaining
     * clears the action bar.
     */
    @Override
    public void onItemDeleted(int position) {
        GLRender.requestRender();
        final boolean normal = isNormalTabMode();
        if (mTabAdapter.isLocked(position)) {
            AdCacheManager.getInstance().recordCurrentAdClick(normal);
            maybeShowTip();
        }
        // removeItem may return null, in which case no real tab is removed on the UI thread.
        final KTab tab = mTabAdapter.removeItem(normal, position);

        if (!normal && mTabAdapter.getNormalCount() == 0) {
            startExitAnimation();
        }

        updateToolbar();
        int index = normal ? 1 : 0;
        mWindowCounts[index]++;
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread, so the count read here is the one current when the
                // runnable runs.
                if (!normal && mTabAdapter.getNormalCount() == 0) {
                    mainController.openEmptyTab(true);
                }

                if (tab != null) {
                    mainController.removeTab(tab);
                }
            }
        });
        if (SettingsModel.getInstance().isLongPressCloseTabTips() && mWindowCounts[isNormalTabMode()?1:0] >= 2 && mTabAdapter.getCount(normal) >= 2) {
            actionBarController.switchTo(TabGalleryAction.close_all_window);
        } else if (mTabAdapter.getCount(normal) < 2) {
            actionBarController.switchTo(TabGalleryAction.none);
        }
    }

    /**
     * For the flag-true mode the empty mask ends fully shown. For the other mode, deleting
     * everything starts the exit animation.
     */
    @Override
    public void onAllDeleted() {
        GLRender.requestRender();
        final boolean normal = isNormalTabMode();
        mTabSwitchMaskPage.setProgress(normal ? 1.0f : 0.0f);
        mTabAdapter.closeTabs(normal);
        if (normal) {
            mTabSwitchMaskPage.setProgress(1.0f);
        }

        updateToolbar();

        if (!normal) {
            startExitAnimation();
        }

        actionBarController.switchTo(TabGalleryAction.none);
    }

    /**
     * Acts only on the card, and only when the state manager is idle in Normal or Folded: the exit
     * animation starts now and the new tab opens 50 ms later. Returns true for every view.
     */
    @Override
    public boolean onTouch(GLView v) {
        if (v == mTabSwitchCardView) {
            boolean isNormal = stateManager.getState() == MultiWindowState.Normal && stateManager.getAction() == AnimationAction.None;
            boolean isFolded = stateManager.getState() == MultiWindowState.Folded && stateManager.getAction() == AnimationAction.None;
            if (isNormal || isFolded) {
                ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainController.openNewTabWithAnimation(isNormalTabMode());
                    }
                }, DURATION / 6);
                actionBarController.switchTo(TabGalleryAction.none);
                startExitAnimation();
            }
        }
        return true;
    }

    /**
     * With the mode flag true, the current mode's count goes to the incognito counter and the mask
     * fills when no private items remain; otherwise the count goes to the normal counter.
     */
    private void updateToolbar() {
        if (isNormalTabMode()) {
            if (mTabAdapter.getPrivateCount() == 0) {
                mTabSwitchMaskPage.setProgress(1.0f);
            }

            tabSwitchView.setIncognitoTabCount(mTabAdapter.getCount(isNormalTabMode()));
        } else {
            tabSwitchView.setTabCount(mTabAdapter.getCount(isNormalTabMode()));
        }
    }

    /**
     * Dereferences glUiView directly, so it may only be called after initGlView has created it.
     */
    private void setGlEnabled(boolean enable) {
        glUiView.setEnabled(enable);
    }

    /**
     * Null-safe; it changes visibility only when the value differs, and hides with INVISIBLE
     * rather than GONE.
     */
    public void setGlVisible(boolean visible) {
        if (null != glUiView) {
            int state = visible ? View.VISIBLE : View.INVISIBLE;
            if (state != glUiView.getVisibility()) {
                glUiView.setVisibility(state);
            }
        }
    }

    /**
     * true raises the GL view and false raises parentContainer. On releases before KITKAT the
     * raised view is also asked to lay out and redraw so the new order takes effect.
     */
    private void bringViewToFront(boolean glViewOnTop) {
        View top = glViewOnTop ? glUiView : parentContainer;
        top.bringToFront();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            top.requestLayout();
            top.invalidate();
        }
    }

    /**
     * Expects a current tab, since its private-browsing state sets the mode flag before the
     * adapter is rebuilt for that mode.
     */
    private void prepareForEnter() {
        ThumbnailCache.getInstance().clearThumbs();
        ThumbnailCache.getInstance().setSuspended(true);
        saveNormalTabMode(tabController.getCurrentTab().isPrivateBrowsing());
        mTabAdapter.rebuildItems(isNormalTabMode());
    }

    /**
     * Reads the content bounds afresh on each call.
     */
    private RectF getWindowBounds() {
        Rect rect = new Rect();
        mainController.getContentBounds(rect);
        return new RectF(rect);

    }

    /**
     * Pending GL touches are cancelled and input is disabled on the UI thread. The animation view
     * then grows from the card's screen rect to the full content bounds over 0 to 1. When it ends,
     * the Createing branch of onAnimationEnd calls exitGallery and resets the state to Normal.
     */
    private void startExitAnimation() {
        GLRender.requestRender();
        glUiView.cancelPendingTouch();
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGlEnabled(false);
            }
        });
        stateManager.setState(MultiWindowState.Createing);
        mTabSwitchAnimView.setRects(mTabSwitchCardView.getScreenRect(), getWindowBounds());
        mTabSwitchAnimView.setVisible(true);
        mTabSwitchAnimView.createRoundRect();
        stateManager.startAnimation(0, 1, DURATION);
    }

    /**
     * Entering Folded shows the close-arrow hint and turns off the long-press close-tab tips
     * setting, which also stops onItemDeleted from offering close-all. Returning from Folded to
     * Normal clears the action bar.
     */
    @Override
    public void onStateChanged(MultiWindowState orgState, MultiWindowState newState) {
        switch (newState) {
        case Folded:
            actionBarController.switchTo(TabGalleryAction.close_arrow);
            SettingsModel.getInstance().setLongPressCloseTabTips(false);
            break;
        case Normal:
            if (orgState == MultiWindowState.Folded) {
                actionBarController.switchTo(TabGalleryAction.none);
            }
            break;
        default:
        }
    }

    /**
     * An Exiting action settling to None tears the gallery down; Entering settling to None needs
     * no work here.
     */
    @Override
    public void onActionChanged(AnimationAction orgAction, AnimationAction newAction) {
        if (orgAction == AnimationAction.Exiting && newAction == AnimationAction.None) {
            exitGallery();
        } else if (orgAction == AnimationAction.Entering && newAction == AnimationAction.None) {
        }
    }

    /**
     * Every animation start blocks home dragging, and onAnimationEnd unblocks it; a Sliding
     * animation also clears the action bar.
     */
    @Override
    public void onAnimationStart(float fraction) {
        GLRender.requestRender();
        // Blocks dragging on the home view for the length of each animation; onAnimationEnd
        // unblocks it again.
        if (null != mainController) {
            mainController.setHomeDragBlocked(true);
        }
        if (!(stateManager.getState() == MultiWindowState.IncognitoModeSwitch && stateManager.getAction() == AnimationAction.SwitchModeIn)) {
            if (stateManager.getState() == MultiWindowState.Sliding) {
                actionBarController.switchTo(TabGalleryAction.none);
            }
        }
    }

    /**
     * Maps animation progress onto view positions for each state. For Init entering or exiting,
     * the gallery top moves to two thirds of the tab-switch bar height times progress, e.g. 150
     * high gives 100 at progress 1. The card rises from y = screenHeight and unrotates from 90
     * degrees. In Sliding, the mask, card reversal and background colours follow progress.
     */
    @Override
    public void onAnimationUpdate(float fraction, float progress) {

        switch (stateManager.getState()) {
        case Init:
            switch (stateManager.getAction()) {
            case Entering:
            case Exiting: {
                mLeakPreviewGallery.setTopY((int) (tabSwitchView.getHeight() * 2f / 3f * progress));
                float[] size = mTabSwitchCardView.getContentSize();
                float x = (GLView.screenWidth - size[0]) / 2f;
                // Linear blend between the off-screen start and the rest position; e.g. screen
                // 1920, gallery 1920, card 200 gives a rest y of 1440 + 480 - 100 = 1820 at
                // progress 1.
                float y = (GLView.screenHeight * 0.75f + mLeakPreviewGallery.getHeight() * 0.25f - size[1] * 0.5f) * progress + GLView.screenHeight * (1.0f - progress);
                mTabSwitchCardView.setBounds(x, y, size[0], size[1]);
                mTabSwitchCardView.setImageRotation((1 - progress) * 90f);
                mTabSwitchCardView.setProgress(progress);
                break;
            }
            default:
            }
            break;
        case Folded:
            switch (stateManager.getAction()) {
            case Folding:
            case Unfolding:
                mLeakPreviewGallery.setTopY((int) (tabSwitchView.getHeight() * 2f / 3f * progress));
                break;
            default:
            }
            break;
        case Sliding:
            if (isNormalTabMode()) {
                if (mTabAdapter.getCount(isNormalTabMode()) <= 0) {
                    // The mask stays hidden for the first 70% of the slide, then fills over the
                    // last 30%, e.g. progress 0.85 gives 0.15 / 0.3 = 0.5.
                    if (progress > 0.7f) {
                        mTabSwitchMaskPage.setProgress((progress - 0.7f) / (1.0f - 0.7f));
                    } else {
                        mTabSwitchMaskPage.setProgress(0);
                    }
                }
            } else {
                // The count is taken for the opposite of the current mode; if it is empty the mask
                // fades as (1 - progress) cubed, e.g. 0.5 gives 0.125.
                if (mTabAdapter.getCount(isNormalTabMode() == true ? false : true) <= 0) {
                    mTabSwitchMaskPage.setProgress((float) Math.pow(1.0f - progress, 3.0f));
                }
            }
            mTabSwitchCardView.setReversed(isNormalTabMode(), 1.0f - progress);
            blendColors(progress);
            break;
        case IncognitoModeSwitch:
            switch (stateManager.getAction()) {
            case ModeSwitching:
                blendColors(progress);
                break;
            default:
            }
            break;
        default:
            break;
        }
    }

    /**
     * Settles each state when its animation finishes and chains the next step. Init/Entering snaps
     * the card to its rest position and ends the transition. Sliding returns to Normal or exits.
     * IncognitoModeSwitch runs its three phases in turn, and Createing exits.
     */
    @Override
    public void onAnimationEnd(float fraction) {
        if (null != mainController) {
            mainController.setHomeDragBlocked(false);
        }
        switch (stateManager.getState()) {
        case Init:
            switch (stateManager.getAction()) {
            case Entering:
                float[] size = mTabSwitchCardView.getContentSize();
                float x = (GLView.screenWidth - size[0]) / 2f;
                float y = GLView.screenHeight * 0.75f + mLeakPreviewGallery.getHeight() * 0.25f - size[1] * 0.5f;
                mTabSwitchCardView.setBounds(x, y, size[0], size[1]);
                mTabSwitchCardView.setImageRotation(0);
                mTabSwitchCardView.setProgress(1);
                mInTransition = false;
                break;
            case Exiting:
                exitGallery();
                break;
            default:
            }
            break;
        case Folded:
            switch (stateManager.getAction()) {
            case Folding:
                // After folding the gallery top sits at 0, and after unfolding at two thirds of
                // the tab-switch bar height, matching the progress-1 value in onAnimationUpdate.
                mLeakPreviewGallery.setTopY(0);
                break;
            case Unfolding:
                mLeakPreviewGallery.setTopY((int) (tabSwitchView.getHeight() * 2f / 3f));
                break;
            default:
            }
            break;
        case Sliding:
            // The settling work is deferred until the state manager has finished the animation. If
            // the slide lands in the other mode with no normal tabs left, the gallery exits
            // instead of returning to Normal.
            stateManager.runAfterAnimation(new Runnable() {
                public void run() {
                    mTabSwitchMaskPage.setProgress(isNormalTabMode() && mTabAdapter.getCount(isNormalTabMode()) == 0 ? 1.0f : 0.0f);
                    mTabSwitchCardView.setReversed(isNormalTabMode(), 0.0f);
                    blendColors(1.0f);
                    if (!isNormalTabMode() && mTabAdapter.getNormalCount() == 0) {
                        startExitAnimation();
                    } else {
                        stateManager.setState(MultiWindowState.Normal);
                    }
                    mTabSwitchBg.setBitmaps(TabSwitchBitmaps.getInstance().getPrimaryBitmap(isNormalTabMode()), TabSwitchBitmaps.getInstance().getSecondaryBitmap(isNormalTabMode()));
                }
            });

            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isNormalTabMode() && mTabAdapter.getNormalCount() == 0) {
                        mainController.openEmptyTab(true);
                    }
                    refreshTabsPreview();
                }
            });
            break;
        case IncognitoModeSwitch:
            mInTransition = false;
            ThreadUtils.postOnUiThread(new Runnable() {
                public void run() {
                    // Reads the action when the UI runnable runs, so the toast and the
                    // browsing-mode switch happen only after the phase chain has moved past
                    // SwitchModeIn and ModeSwitching.
                    if (AnimationAction.SwitchModeIn != stateManager.getAction() && AnimationAction.ModeSwitching != stateManager.getAction()) {
                        ToastUtils.showShortToast(mainController.getContext(), isNormalTabMode() ? R.string.w5 : R.string.im);
                        mainController.switchBrowsingMode(isNormalTabMode());
                    }
                }
            });

            stateManager.runAfterAnimation(new Runnable() {
                public void run() {
                    // The phase chain: SwitchModeIn ends and starts ModeSwitching from 0 to 1;
                    // ModeSwitching swaps the background bitmaps and starts SwitchModeOut from 1
                    // to 0; any other action exits the gallery.
                    if (AnimationAction.SwitchModeIn == stateManager.getAction()) {
                        stateManager.setAction(AnimationAction.ModeSwitching);
                        stateManager.startAnimation(0.0f, 1.0f, DURATION);
                    } else if (AnimationAction.ModeSwitching == stateManager.getAction()) {
                        mTabSwitchBg.setBitmaps(TabSwitchBitmaps.getInstance().getPrimaryBitmap(isNormalTabMode()), TabSwitchBitmaps.getInstance().getSecondaryBitmap(isNormalTabMode()));
                        stateManager.setAction(AnimationAction.SwitchModeOut);
                        stateManager.startAnimation(1.0f, 0.0f, DURATION);
                    } else {
                        exitGallery();
                    }
                }
            });
            break;
        case Createing:
            exitGallery();
            stateManager.setState(MultiWindowState.Normal);
            break;
        default:
            // Other states return to Normal, but only after the state manager has finished the
            // current animation.
            stateManager.runAfterAnimation(new Runnable() {
                public void run() {
                    stateManager.setState(MultiWindowState.Normal);
                }
            });
            break;
        }
    }

    /**
     * Sets Sliding and flips the stored mode flag before asking the gallery to prepare, so
     * prepareSwitch sees the new mode. It returns the gallery's duration, which the caller uses as
     * the animation length.
     */
    public long startSlideAnimation() {
        stateManager.setState(MultiWindowState.Sliding);
        saveNormalTabMode(!isNormalTabMode());
        return mLeakPreviewGallery.prepareSwitch(isNormalTabMode());
    }

    /**
     * Ignored unless the state manager is idle in Normal, so a slide never starts during another
     * animation.
     */
    public void startSlideIn() {
        if (stateManager.getState() != MultiWindowState.Normal || stateManager.getAction() != AnimationAction.None) {
            return;
        }

        final long duration = startSlideAnimation();
        stateManager.startAnimation(0.0f, 1.0f, duration);
        actionBarController.switchTo(TabGalleryAction.normal);
    }

    public void updateTabState() {
        if (null != tabController) {
            // Both the tab count and the private-browsing flag come from the same SettingsModel
            // setting that isNormalTabMode reads.
            mainController.updateTabCount(tabController.getTabCountByMode(isNormalTabMode()));
            boolean isIncognitoModel = SettingsModel.getInstance().isIncognitoMode();
            mainController.setPrivateBrowsing(isIncognitoModel);
        }
    }

    /**
     * The ratio is inverted when the mode flag is true, e.g. 0.3 becomes 0.7 in that mode and
     * stays 0.3 otherwise. Both gradient ends are mixed toward COLOR_MIX by that ratio.
     */
    private void blendColors(float ratio) {
        boolean dir = !isNormalTabMode();
        ratio = dir ? ratio : 1.0f - ratio;
        int top = GLTextureUtils.mixColor(COLOR_NORMAL,  COLOR_MIX, ratio); //0xAARRGGBB
        int bottom = GLTextureUtils.mixColor(COLOR_INCOGNITO, COLOR_MIX, ratio);
        mGLRootView.setBackgroundColor(top, bottom);
    }

    private void refreshTabsPreview() {
        // The mode is captured once, so the bitmaps loaded and the bitmaps applied on the GL
        // thread belong to the same mode even if the flag changes meanwhile.
        final boolean mode = isNormalTabMode();
        updateTabState();
        TabSwitchBitmaps.getInstance().loadBitmaps(mode);
        GLUIView.runOnGlThread(new Runnable() {
            public void run() {
                mTabSwitchBg.setBitmaps(TabSwitchBitmaps.getInstance().getPrimaryBitmap(mode), TabSwitchBitmaps.getInstance().getSecondaryBitmap(mode));
            }
        });
    }

    /**
     * Hides the tip when ACTION_CLOSE_SYSTEM_DIALOGS arrives with a home-key or recent-apps
     * reason; a missing reason is ignored. hideTipWindow already unregisters this receiver, so the
     * second unregister here is wrapped to swallow its failure.
     */
    private final BroadcastReceiver mHomeKeyEvent = new BroadcastReceiver() {
        final String       SYSTEM_REASON = "reason";
        final String       SYSTEM_HOME_KEY = "homekey";
        final String       SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY) || reason.equals(SYSTEM_RECENT_APPS)) {
                        hideTipWindow();
                        try {
                            mainController.getContext().unregisterReceiver(this);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    };
}
