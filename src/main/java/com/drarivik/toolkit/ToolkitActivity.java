/*
 * Hosts a stack of ToolkitContentView pages inside one container, starting from the layout id
 * given in the launching intent. Inflating a layout into the container fires onChildViewAdded,
 * which pushes the page, sets its title and calls setUp. A back press lets the top page consume
 * the event or pops and removes it, and finishes the activity when only one page is left. A
 * LayoutTransition slides pages horizontally only for shallow stacks rooted at MainSettingsView,
 * and the resulting animating flag decides whether setTitle swaps the title at once or animates it
 * between the main and back title views.
 */
package com.drarivik.toolkit;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.app_lock.lockpattern.LockPatternSettings;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.impl.KTitle;
import com.drarivik.logging.DebugLog;
import com.drarivik.toolkit.download.DownloadActivity;
import com.drarivik.toolkit.download.DownloadManagerView;
import com.telbenex.cc.R;

import java.util.Stack;

public class ToolkitActivity extends CustomActivity implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Intent key for the first layout to inflate; a missing value reads as -1.
     */
    public static String EXTRA_LAYOUT_ID = "LAYOUT_ID";
    /**
     * Set by page pushes and back presses just before a page sets its title, and reset to NONE
     * after an animated title change, so animateTitle knows which way to slide.
     */
    private static enum NavDirection {
        NONE, FORWARD, BACKWARD
    };

    private ViewGroup contentContainer;

    private KTitle mainTitle, backTitle;

    /**
     * Titles are pushed on animated forward changes and popped on animated backward ones; the
     * entry that becomes the top after a pop is shown in the back title.
     */
    private Stack<String> titleStack = new Stack<String>();
    private NavDirection navDirection = NavDirection.NONE;
    /**
     * True when the last container change had a layout-transition animator; the next animated
     * title change resets it.
     */
    private boolean animating = false;
    private Animation backAnimation = null;
    private int enterFrom = DownloadActivity.DownloadSource.CMB.ordinal();
    private boolean fromDownloadDialog = false;

    /**
     * Pages in the order they were added. The top page is the visible one and is the first to
     * receive back presses and activity results.
     */
    private Stack<ToolkitContentView> contentViews = new Stack<ToolkitContentView>();

    /**
     * Slides only when the bottom page is a MainSettingsView and the stack holds at most three
     * pages. With one page only appearing views slide, with two pages both directions slide, and
     * with three pages only disappearing views slide. For example, after a third page is pushed, a
     * fourth page appears without sliding, while removing the third page slides it out.
     */
    private boolean shouldSlideAnimate(boolean forNewView) {
        if (contentViews.empty()) {
            return false;
        }

        if (!(contentViews.get(0) instanceof MainSettingsView)) {
            return false;
        }

        int size = contentViews.size();
        if (size > 3) {
            return false;
        }

        if (size == 3) {
            return !forNewView;
        }

        if (size == 2) {
            return true;
        }

        if (size == 1) {
            return forNewView;
        }

        return false;
    }

    /**
     * Assumes the container's layout defines a LayoutTransition. Pages slide in from the right
     * screen edge and out to it over 350 ms with no start delay, and a null animator turns that
     * direction off. Does nothing before the first page exists.
     */
    private void updateTransitionAnimators() {
        if (null == contentContainer || contentViews.size() < 1) {
            return;
        }

        LayoutTransition transition = contentContainer.getLayoutTransition();
        transition.setDuration(350);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        ObjectAnimator appearingAnimator = ObjectAnimator.ofFloat(null, "translationX", ScreenUtils2.getScreenWidth(), 0f);
        ObjectAnimator disappearingAnimator = ObjectAnimator.ofFloat(null, "translationX", 0f, ScreenUtils2.getScreenWidth());
        transition.setAnimator(LayoutTransition.APPEARING, shouldSlideAnimate(true) ? appearingAnimator : null);
        transition.setAnimator(LayoutTransition.DISAPPEARING, shouldSlideAnimate(false) ? disappearingAnimator : null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first content setup runs inside a try, so a failure there is only logged. The layout
        // is then inflated again and that root becomes the content view, which keeps a handle on
        // it for the night-mode overlay.
        try {
            super.onCreate(savedInstanceState);
            CommonUtils.applyMeizuSystemUiFix(getWindow().getDecorView());
            super.setContentView(R.layout.d8);
        } catch (final Exception e) {
            DebugLog.log("ToolkitActivity", e.toString());
        }

        ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.d8, null);
        super.setContentView(rootView);

        contentContainer = (ViewGroup) findViewById(R.id.x);
        contentContainer.setOnHierarchyChangeListener(this);

        mainTitle = (KTitle) findViewById(R.id.p7);
        backTitle = (KTitle) findViewById(R.id.p8);

        // In night mode a full-size view in a fixed color is added last to the root, so it draws
        // over all the content.
        if (SettingsModel.getInstance().isNightMode()) {
            View mask = new View(this);
            mask.setBackgroundColor(getResources().getColor(R.color.ga));
            rootView.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        int layoutId = getIntent().getIntExtra(EXTRA_LAYOUT_ID, -1);
        // The extra_from value defaults to 0 and replaces the field's initial value.
        enterFrom = getIntent().getIntExtra("extra_from", 0);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            fromDownloadDialog = extras.getBoolean("launch_from_download_dialog");
        }

        // Inflating the page adds it to the container, which runs onChildViewAdded and so pushes
        // and sets up the first page before onCreate returns. An id of -1 makes inflation fail,
        // which setContentView only logs, leaving the stack empty.
        setContentView(layoutId);

        configureSoftInput();
    }

    private void configureSoftInput() {
        // Keep the soft keyboard hidden when the page opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ToolkitContentView v : contentViews) {
            v.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every page is paused; download manager pages also get their title button re-enabled.
        for (ToolkitContentView v : contentViews) {
            v.onPause();
            if (v instanceof DownloadManagerView) {
                ((DownloadManagerView) v).setTitleButtonEnabled(true);
            }
        }
    }

    @Override
    public void setContentView(int layoutId) {
        // Inflates into the container instead of replacing the window content, so each call adds a
        // page on top of the stack. Exceptions are logged and swallowed, including the one
        // onChildViewAdded throws for a wrong root type.
        try {
            ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(layoutId, contentContainer, true);
            notifyDownloadSaveViews();
        } catch (Exception e) {
            DebugLog.log("setContentView", e.toString());
        }
    }

    private void notifyDownloadSaveViews() {
        // Only when the activity was opened from the download dialog does each
        // DownloadSaveStorageView in the container receive setFinishOnBack(true).
        if (fromDownloadDialog) {
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                final View child = contentContainer.getChildAt(i);
                if (child instanceof DownloadSaveStorageView) {
                    ((DownloadSaveStorageView)child).setFinishOnBack(fromDownloadDialog);
                }
            }
        }
    }

    public void showTitle(final String text) {
        // Empty or null text leaves the current title unchanged.
        if (!TextUtils.isEmpty(text)) {
            mainTitle.setTitle(text);
        }
    }

    private void animateTitle(final String text) {
        // Without a pending animation the title is set directly. Otherwise the flag is reset.
        // Going forward, or with no direction, the text is pushed, the old main title moves to the
        // back title, and the main title slides in once the stack holds more than one title. Going
        // backward, the top title is popped, the back title shows the new top, and the main text
        // changes only when the back animation ends. While a lock pattern password is set, the
        // title equal to string vg is not animated.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (animating == false) {
            showTitle(text);
            return;
        } else {
            animating = false;
            if (backAnimation == null){
                backAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.o);
            }

            if (navDirection != NavDirection.BACKWARD) {
                titleStack.push(""+text);
                backTitle.setTitle(mainTitle.getTitle());
                mainTitle.setTitle(text);
                if (getResources().getString(R.string.vg).equals(text)) {
                    if (!LockPatternSettings.getInstance().hasPassword()) {
                        if (titleStack.size() > 1) {
                            mainTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.n));
                        }
                    }
                } else {
                    if (titleStack.size() > 1) {
                        mainTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.n));
                    }
                }
            } else {
                titleStack.pop();
                backTitle.setTitle(titleStack.peek());
                // The listener is replaced on each backward change and removes itself when it
                // fires, so only the latest text is applied.
                backAnimation.setAnimationListener(new Animation.AnimationListener(){

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        backAnimation.setAnimationListener(null);
                        mainTitle.setTitle(text);
                        mainTitle.clearAnimation();
                        // Clears the translation left by the animation so the next slide starts
                        // from the resting position.
                        mainTitle.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                if (getResources().getString(R.string.vg).equals(text)) {
                    if (!LockPatternSettings.getInstance().hasPassword()) {
                        mainTitle.startAnimation(backAnimation);
                    } else {
                        // With a password set, the title changes at once instead of after the
                        // animation.
                        mainTitle.setTitle(text);
                    }
                } else {
                    mainTitle.startAnimation(backAnimation);
                }
            }

            navDirection = NavDirection.NONE;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        animateTitle(title.toString());
    }

    @Override
    public void setTitle(int titleId) {
        animateTitle(getString(titleId));
    }

    /**
     * Called before updateTransitionAnimators reconfigures the transition, so the flag reflects
     * the animator set up for the change that has just happened.
     */
    private void updateAnimating(boolean removing) {
        Animator animator = contentContainer.getLayoutTransition().getAnimator(removing ? LayoutTransition.DISAPPEARING : LayoutTransition.APPEARING);
        animating = (animator != null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the top page receives results, and at least one page must be on the stack.
        ToolkitContentView top = contentViews.peek();
        top.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // The stack size is captured before popping. After a pop from two or more pages the
            // else branch below still runs, so the newly visible page sets its title with the
            // BACKWARD direction.
            int stackSize = contentViews.size();

            if (stackSize > 1) {
                if (contentViews.peek().handleBackPress()) {
                    return;
                }

                ToolkitContentView toBeRemoved = contentViews.pop();
                // Recorded before removeView so the flag matches the disappearing animator this
                // removal uses; updateTransitionAnimators then reconfigures for the smaller stack.
                updateAnimating(true);
                contentContainer.removeView(toBeRemoved);
                toBeRemoved.onRemoved();
                updateTransitionAnimators();
                ToolkitContentView showing = contentViews.peek();
                showing.onRevealed();
            }

            if (1 == stackSize) {
                // A single page may still consume the back press. If it does not, it gets
                // onRemoved without being detached from the container, and the activity finishes
                // with its exit animation.
                if (!contentViews.peek().handleBackPress()) {
                    contentViews.peek().onRemoved();
                    super.onBackPressed();
                    overridePendingTransition(R.anim.l, R.anim.o);
                }
            } else {
                navDirection = NavDirection.BACKWARD;
                contentViews.peek().setTitle(this);
                contentViews.peek().onBackNavigate();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Every direct child of the container must be a ToolkitContentView, otherwise this throws.
        if (!(child instanceof ToolkitContentView)) {
            throw new RuntimeException("Please setup ToolkitContentView the root view!");
        }

        ToolkitContentView view = (ToolkitContentView) child;
        if (view instanceof DownloadManagerView) {
            ((DownloadManagerView) view).setEnterFrom(enterFrom);
        }

        contentViews.push(view);
        updateAnimating(false);
        updateTransitionAnimators();
        // The first page gets no direction and later pages get FORWARD; this is set before
        // setTitle so animateTitle sees it, and setUp runs after the title is set.
        if (contentViews.size() == 1) {
            navDirection = NavDirection.NONE;
        } else {
            navDirection = NavDirection.FORWARD;
        }
        view.setTitle(this);
        view.setUp();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    /**
     * A request code of -1 means a plain start in launchWithOptions, so that value gets no result.
     */
    public static void launchForResult(Activity context, int requestCode, int layoutId) {
        launchWithOptions(context, layoutId, null, requestCode);
    }

    public static void launchWithBundle(Activity context, int layoutId, Bundle data) {
        launchWithOptions(context, layoutId, data, -1);
    }

    /**
     * Plain start without extras or the custom transition; a missing activity is ignored.
     */
    public static void launch(Context context, int layoutId) {
        Intent intent = new Intent(context, ToolkitActivity.class);
        intent.putExtra(EXTRA_LAYOUT_ID, layoutId);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void launchWithOptions(Activity activity, int layoutId, Bundle data, int requestCode) {
        Intent intent = new Intent(activity, ToolkitActivity.class);
        // Extras from data are added first, so a LAYOUT_ID key inside data is overwritten by
        // layoutId. The custom transition is applied even when starting fails.
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
        try {
            if (-1 == requestCode) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
        }

        activity.overridePendingTransition(R.anim.n, R.anim.m);
    }
}
