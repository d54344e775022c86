/*
 * Queues info bars and shows one at a time inside a vertical layout, which attaches itself to the
 * given parent on first use. addInfoBar and removeInfoBar must be called on the main thread. They
 * feed a priority queue whose head becomes the current bar in showNextInfoBar, which adds the new
 * view hidden and passes it, with the previous bar's view, to animateTransition. The old view
 * slides out and is removed before the new one slides in. SecuritySiteTip bars move through the
 * top edge, and other types move through the bottom.
 */
package com.drarivik.browser.content.widget.infobar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drarivik.browser.KTab;
import com.drarivik.browser.content.widget.infobar.InfoBar.TipType;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * An InfoBar life cycle holder, an active infobar will keep showing until
 * it's manually dismissed or an explicit infobar remove invoked.
 *
 */
public class InfoBarContainer extends LinearLayout {

    private final Context context;

    /**
     * The bar whose view is on screen or sliding in, polled out of pendingInfoBars when shown;
     * null when nothing is showing.
     */
    private InfoBar currentInfoBar;
    private KTab tab;

    private boolean locked = false;
    private boolean showAtBottom = false;
    private ViewGroup parent = null;

    /**
     * Orders by show count, highest first, so a bar returning Integer.MAX_VALUE is shown before
     * the others. PriorityQueue sets no order among equal counts, so equal bars are not guaranteed
     * to come out first-in, first-out; 11 is only the initial capacity.
     */
    private Queue<InfoBar> pendingInfoBars = new PriorityQueue<>(11,
            new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBars((InfoBar) lhs, (InfoBar) rhs);
                }

                int compareBars(InfoBar first, InfoBar second) {
                    if (first.getShowCount() > second.getShowCount())
                        return -1;
                    if (first.getShowCount() < second.getShowCount())
                        return 1;

                    return 0;
                }
            });

    public InfoBarContainer(Context context, ViewGroup parent, boolean showAtBottom) {
        super(context);
        this.showAtBottom = showAtBottom;
        this.parent = parent;
        this.context = context;
        this.tab = null;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public boolean hasCurrentInfoBar() {
        return currentInfoBar != null;
    }

    /**
     * Checks only queued bars; the current bar is not considered.
     */
    public boolean containsType(TipType type) {
        for (InfoBar bar: pendingInfoBars)
            if (bar.getType() == type)
                return true;
        return false;
    }

    public boolean addInfoBar(final InfoBar bar) {
        if (bar == null || locked)
            return false;

        // Refuses work off the main thread and logs an error, because views are added and animated
        // from here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            BrowserLog.error("InfoBarContainerNew", "addInfoBar should execute in main thread");
            return false;
        }

        bar.setContainer(this);
        pendingInfoBars.add(bar);
        // While a bar is showing, the new one waits in the queue until the current one is removed.
        if (currentInfoBar == null)
            showNextInfoBar();

        return true;
    }

    public InfoBar getCurrentInfoBar() {
        return currentInfoBar;
    }

    public boolean removeInfoBar(InfoBar bar) {
        if (bar == null || locked)
            return false;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            BrowserLog.error("InfoBarContainerNew", "removeInfoBar should execute in main thread");
            return false;
        }
        // Below KitKat, restores resize mode for the soft keyboard; showNextInfoBar switches it to
        // pan when a bar appears.
        setBrowserFlag(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A queued bar is simply dropped; only removing the current bar moves on to the next one.
        // The method returns true even if the bar was in neither place.
        boolean removed = pendingInfoBars.remove(bar);
        if (!removed && currentInfoBar == bar)
            showNextInfoBar();

        return true;
    }

    /**
     * Drops queued bars of the type without calling dismiss; the current bar is left alone.
     * Matches are gathered first so the queue isn't changed while it is being iterated.
     */
    public void removeInfoBarsOfType(TipType type) {
        List<InfoBar> removes = new ArrayList<InfoBar>();
        for (InfoBar bar: pendingInfoBars)
            if (bar.getType() == type)
                removes.add(bar);
        for (InfoBar bar: removes)
            pendingInfoBars.remove(bar);
    }

    private void showNextInfoBar() {
        // Attaches this container to the constructor's parent the first time a bar is shown.
        if (parent.indexOfChild(this) == -1){
            parent.addView(this);
        }
        final InfoBar old = currentInfoBar;
        final InfoBar next = pendingInfoBars.poll();
        // The old view is animated out only if it is still a child here. createView is called
        // several times, so this check and the later removeView rely on it returning the same view
        // on each call.
        final View oldView =
                (old == null || old.createView(context) == null || indexOfChild(old.createView(context)) < 0) ? null : old.createView(context);
        final View newView =
                (next == null || next.createView(context) == null) ? null : next.createView(context);

        if (newView != null) {
            addView(newView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            // Added invisible, so it takes its place in the layout before the slide-in makes it
            // visible.
            newView.setVisibility(View.INVISIBLE);
            setBrowserFlag(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            if (next.getShowListener() != null) {
                next.getShowListener().onShow(next, showAtBottom);
            }
        }

        // Set before animating, so the slide-in code reads the new bar's type. It becomes null
        // when the queue was empty, so the old view slides out with nothing after it.
        currentInfoBar = next;
        animateTransition(newView, oldView, old != null? old.getType() : null);
    }

    private void setBrowserFlag(int flags) {
        // Applied only below KitKat; on newer releases the soft input mode is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            BrowserActivity browserActivity = BrowserActivity.getInstance();
            if (browserActivity != null) {
                browserActivity.getWindow().setSoftInputMode(flags);
            }
        }
    }

    private void animateTransition(
            final View show,
            final View hide, final TipType hideType) {
        // Nothing to animate, e.g. an empty queue with no old view on screen.
        if (show == null && hide == null)
            return;

        // Starts the view one view height above its resting place and fades it in over 200 ms.
        // Both end and cancel set alpha to 1 and translation to 0, so an interrupted run still
        // leaves the view fully shown.
        final Runnable slideInFromTop = new Runnable() {
            @Override
            public void run() {
                if (show != null) {
                    show.setVisibility(View.VISIBLE);
                    AnimatorSet transitionSet = new AnimatorSet();

                    ObjectAnimator translation = ObjectAnimator.ofFloat(
                            show, "translationY", show.getHeight() * -1, 0);
                    translation.setDuration(200);

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(show,
                            "alpha", 0, 1);
                    alpha.setDuration(200);

                    transitionSet.playTogether(translation, alpha);

                    transitionSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            show.setAlpha(1);
                            show.setTranslationY(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            show.setAlpha(1);
                            show.setTranslationY(0);
                        }
                    });
                    transitionSet.start();
                }
            }
        };

        final Runnable slideInFromBottom = new Runnable() {
            @Override
            public void run() {
                // Starts one parent height below, so the bar enters from the bottom edge; skipped
                // when the view has already been detached.
                if (show != null && show.getParent() != null) {
                    show.setVisibility(View.VISIBLE);
                    AnimatorSet transitionSet = new AnimatorSet();

                    ObjectAnimator translation = ObjectAnimator.ofFloat(
                            show, "translationY", ((ViewGroup) show.getParent()).getHeight(), 0);
                    translation.setDuration(200);

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(show,
                            "alpha", 0, 1);
                    alpha.setDuration(200);

                    transitionSet.playTogether(translation, alpha);

                    transitionSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            show.setAlpha(1);
                            show.setTranslationY(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            show.setAlpha(1);
                            show.setTranslationY(0);
                        }
                    });
                    transitionSet.start();
                }
            }
        };

        // With nothing to hide, the slide-in is posted rather than run at once. It then runs after
        // this call returns, by which time the newly added view may have been laid out and given a
        // height.
        if (hide == null) {
            if (currentInfoBar != null) {
                if (currentInfoBar.getType() == TipType.SecuritySiteTip) {
                    post(slideInFromTop);
                } else {
                    post(slideInFromBottom);
                }
            }
        } else {
            AnimatorSet transitionSet = new AnimatorSet();

            Animator translation;
            // The old bar leaves the way bars of its type enter: up by its own height for
            // SecuritySiteTip, otherwise down by the parent's height.
            if (hideType == TipType.SecuritySiteTip) {
                translation = ObjectAnimator.ofFloat(
                        hide, "translationY", 0, hide.getHeight() * -1);
            } else {
                translation = ObjectAnimator.ofFloat(
                        hide, "translationY", 0, ((ViewGroup) hide.getParent()).getHeight());
            }
            translation.setDuration(200);

            Animator alpha = ObjectAnimator.ofFloat(hide, "alpha", 1, 0);
            alpha.setDuration(200);

            transitionSet.playTogether(translation, alpha);

            transitionSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The next view slides in only after the old view is removed. Its direction
                    // comes from currentInfoBar at this moment.
                    removeView(hide);

                    if (currentInfoBar != null) {
                        if (currentInfoBar.getType() == TipType.SecuritySiteTip) {
                            slideInFromTop.run();
                        } else {
                            slideInFromBottom.run();
                        }
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel finishes the same way as end: the old view is removed and the next
                    // one slides in.
                    removeView(hide);

                    if (currentInfoBar != null) {
                        if (currentInfoBar.getType() == TipType.SecuritySiteTip) {
                            slideInFromTop.run();
                        } else {
                            slideInFromBottom.run();
                        }
                    }
                }
            });
            transitionSet.start();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Dismisses queued bars enabled for the URL only after collecting them, so any queue change
     * caused by dismiss doesn't happen during iteration.
     */
    public void dismissInfoBarsFor(final String url) {
        LinkedList<InfoBar> dismissQueue = new LinkedList<InfoBar>();
        for (InfoBar bar: pendingInfoBars)
            if (bar.isEnabledFor(url))
                dismissQueue.add(bar);
        for (InfoBar bar: dismissQueue)
            bar.dismiss();

        // The current bar is dismissed too, except NightMode and ConfirmSavePassword bars, which
        // stay up through this call.
        if (currentInfoBar != null && currentInfoBar.isEnabledFor(url)) {
            if (currentInfoBar.getType() != TipType.NightMode &&
                    currentInfoBar.getType() != TipType.ConfirmSavePassword)
                currentInfoBar.dismiss();
        }
    }

    public KTab getTab() {
        return tab;
    }
}
