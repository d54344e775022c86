/*
 * Plays the browser's page transitions by sliding views with 300 ms ObjectAnimators on
 * translationX or translationY. Some views are frozen snapshots (primaryView or contentView) that
 * show a web-view bitmap or a plain theme color. Others are the live container and content view
 * reached through the Delegate. Each public animate method sets up its views, starts its animators
 * and calls delegate.setAnimating(true); an end listener later hides the snapshot, recycles its
 * bitmap and calls setAnimating(false). Animators are kept in fields so cancelAnimations can stop
 * running ones; animateSwitch and animateReturn call it first, while animateExit keeps its
 * animator local.
 */
package com.drarivik.browser.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.KTab;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.style.BaseStyle;
import com.telbenex.cc.R;

import org.chromium.base.ApiCompatibilityUtils;

public class HWSwitchAnimation {

    /**
     * Snapshot view used by animateEnter and by animateOverlay when show is true; it stays in
     * place while the delegate's view slides over it.
     */
    private View primaryView;
    /**
     * Last animator started by each transition, kept only so cancelAnimations can reach it; each
     * is replaced the next time its method runs.
     */
    private Animator pageAnimation, contentAnimation, secondaryAnimation, slideUpAnimation, enterAnimation;
    private Animator overlayAnimation;
    private View contentView;
    private Delegate delegate;
    private Context context;
    private Resources resources;

    /**
     * Owner of the live views being revealed; setAnimating brackets every transition, with true at
     * the start and false from an end listener.
     */
    public static interface Delegate {

        void setTranslationX(float x);

        View getContentView();

        void setTranslationY(float y);

        void setContainerVisibility(int visible);

        void setAnimating(boolean animating);

        ViewGroup getContainer();

    }

    public HWSwitchAnimation(View primaryView, View contentView, Delegate delegate, Context context) {
        this.primaryView = primaryView;
        this.contentView = contentView;
        this.delegate = delegate;
        resources = context.getResources();
        this.context = context;
    }

    public void animateSwitch(KTab tab, boolean slideRight) {
        // Stops any earlier switch or return first. Animator.cancel also fires onAnimationEnd, so
        // those listeners hide contentView and recycle its bitmap before this call gives it a new
        // background.
        cancelAnimations();

        delegate.getContainer().setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        // Snapshot of the tab's current page; when the web view returns null, a solid theme color
        // is used instead so the sliding view is not empty.
        Bitmap bitmap = tab.getActiveWebView().getBitmap((Bitmap.Config) null);
        if (bitmap != null) {
            applyBitmapBackground(contentView, bitmap);
        } else {
            contentView.setBackgroundColor(getBackgroundColor(context));
        }
        contentView.setTranslationX(0);
        contentView.setTranslationY(0);
        // With slideRight, the snapshot moves off to the right while the delegate's view enters
        // from the left; false mirrors both. Distances are the view widths read now, so an
        // unmeasured view of width 0 does not move.
        if (slideRight) {
            contentAnimation = createSlideOutRight(contentView);
        } else {
            contentAnimation = createSlideOutLeft(contentView);
        }

        delegate.setContainerVisibility(View.VISIBLE);
        if (slideRight) {
            secondaryAnimation = createSlideInLeft(delegate.getContentView());
        } else {
            secondaryAnimation = createSlideInRight(delegate.getContentView());
        }

        // Only this animator gets an end listener; both animators run 300 ms from the same start,
        // so its end marks the end of the switch.
        secondaryAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                contentView.setVisibility(View.GONE);
                recycleBackground(contentView);

                delegate.setAnimating(false);
            }

        });
        contentAnimation.start();
        secondaryAnimation.start();
        delegate.setAnimating(true);
    }

    public void animateReturn(KTab tab) {
        cancelAnimations();

        // The container is made visible before it slides in; the overlay's end listener hides it
        // again once the content view has slid out.
        delegate.setContainerVisibility(View.VISIBLE);

        // When the tab's last page was not the home page, the container enters from the right and
        // the content view leaves to the left; otherwise both directions are reversed.
        if (!tab.isLastHomePage()) {
            pageAnimation = createSlideInRight(delegate.getContainer());
        } else {
            pageAnimation = createSlideInLeft(delegate.getContainer());
        }
        View view = delegate.getContentView();

        if (view != null) {
            if (!tab.isLastHomePage()) {
                overlayAnimation = createSlideOutLeft(view);
            } else {
                overlayAnimation = createSlideOutRight(view);
            }
        } else {
            // Without a content view there is no overlay, so the end of the page animation is what
            // clears the animating flag.
            overlayAnimation = null;
            pageAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    delegate.setAnimating(false);
                }

            });
        }

        if (overlayAnimation != null) {
            overlayAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On API 16 only, the web view is scrolled down one pixel and straight back,
                    // so it handles a scroll while its position ends unchanged.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                        View webView = tab.getActiveWebView().getWebView();
                        int scrollX = webView.getScrollX();
                        int scrollY = webView.getScrollY();
                        webView.scrollTo(scrollX, scrollY + 1);
                        webView.scrollTo(scrollX, scrollY);
                    }
                    delegate.setContainerVisibility(View.INVISIBLE);
                    delegate.setAnimating(false);
                }

            });
            overlayAnimation.start();
        }

        pageAnimation.start();
        delegate.setAnimating(true);
    }

    public void animateEnter(Bitmap bitmap) {

        // primaryView holds the snapshot, or the theme color, in place while the delegate's
        // content view slides up from one own-height below it; at the end the snapshot is hidden
        // and its bitmap recycled.
        primaryView.setVisibility(View.VISIBLE);
        primaryView.setTranslationX(0);
        primaryView.setTranslationY(0);
        if (bitmap == null) {
            primaryView.setBackgroundColor(getBackgroundColor(context));
        } else {
            applyBitmapBackground(primaryView, bitmap);
        }
        // The delegate's translation is zeroed so the slide-up ends exactly at its resting place.
        delegate.setTranslationX(0);
        delegate.setTranslationY(0);
        enterAnimation = createSlideUpIn(delegate.getContentView());
        enterAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                primaryView.setVisibility(View.INVISIBLE);
                recycleBackground(primaryView);
                delegate.setAnimating(false);
            }

        });
        enterAnimation.start();
        delegate.setAnimating(true);
    }

    public void animateOverlay(KTab tab, Bitmap bitmap, boolean show) {
        // With show true, a snapshot is laid under the sliding contentView and removed at the end;
        // with show false, no snapshot is set and the delegate's container is reported invisible
        // when the slide ends.
        if (show) {
            primaryView.setVisibility(View.VISIBLE);
            primaryView.setTranslationX(0);
            primaryView.setTranslationY(0);
            if (bitmap != null) {
                applyBitmapBackground(primaryView, bitmap);
            } else {
                primaryView.setBackgroundColor(getBackgroundColor(context));
            }
        }

        contentView.setVisibility(View.VISIBLE);
        contentView.setTranslationX(0);
        contentView.setTranslationY(0);
        // contentView always slides up with the plain theme color and never a bitmap, so
        // recycleBackground at the end only clears it.
        contentView.setBackgroundColor(getBackgroundColor(context));

        slideUpAnimation = createSlideUpIn(contentView);

        slideUpAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                if (show) {
                    primaryView.setVisibility(View.INVISIBLE);
                    recycleBackground(primaryView);
                } else {
                    delegate.setContainerVisibility(View.INVISIBLE);
                }

                contentView.setVisibility(View.INVISIBLE);
                recycleBackground(contentView);

                // After the overlay finishes, the container is shown and its translation reset, so
                // later transitions start from an unshifted container.
                ViewGroup container = delegate.getContainer();
                container.setVisibility(View.VISIBLE);
                container.setTranslationX(0);
                container.setTranslationY(0);

                delegate.setAnimating(false);
            }

        });

        slideUpAnimation.start();
        delegate.setAnimating(true);
    }

    /**
     * Slides contentView, showing the given bitmap or the theme color, down by its own height. The
     * animator lives only in this method, so cancelAnimations cannot stop it.
     */
    public void animateExit(Bitmap bitmap) {
        if (bitmap != null) {
            applyBitmapBackground(contentView, bitmap);
        } else {
            contentView.setBackgroundColor(getBackgroundColor(context));
        }
        contentView.setTranslationX(0);
        contentView.setTranslationY(0);
        contentView.setVisibility(View.VISIBLE);
        Animator animator = createSlideDownOut(contentView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentView.setVisibility(View.INVISIBLE);
                recycleBackground(contentView);

                delegate.setAnimating(false);
            }

        });
        animator.start();
        delegate.setAnimating(true);
    }

    // Animation creators

    private Animator createSlideOutLeft(View view) {
        // Each creator reads the view's size when called and returns an unstarted 300 ms animator;
        // for a 1080-pixel-wide view this one moves translationX from 0 to -1080.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, -view.getWidth());
        animator.setDuration(300);
        return animator;
    }

    private Animator createSlideInRight(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getWidth(), 0f);
        animator.setDuration(300);
        return animator;
    }

    private Animator createSlideInLeft(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(), 0f);
        animator.setDuration(300);
        return animator;
    }

    private Animator createSlideOutRight(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, view.getWidth());
        animator.setDuration(300);
        return animator;
    }

    private Animator createSlideUpIn(View view) {
        // Starts one view-height below, for example 1920 px down on a 1920 px tall view, and ends
        // at 0, so the view rises into place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f);
        animator.setDuration(300);
        return animator;
    }

    private Animator createSlideDownOut(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animator.setDuration(300);
        return animator;
    }

    // Helpers

    private void applyBitmapBackground(View view, Bitmap bitmap) {
        // The view's layout params are replaced by full-size FrameLayout params. In full screen
        // there are no margins; otherwise the top and bottom margins come from two dimension
        // resources, so the bitmap is inset by those amounts.
        FullScreenStatus fullScreen = new FullScreenStatus(BrowserActivity.getInstance().getController());
        FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        if (fullScreen.isFullScreenEnabled()) {
            fullParams.setMargins(0, 0, 0, 0);
        } else {
            fullParams.setMargins(0,
            		KApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.a4), 0,
                    KApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bv));
        }
        view.setLayoutParams(fullParams);
        ApiCompatibilityUtils.setBackgroundForView(view, new BitmapDrawable(resources, bitmap));
    }

    /**
     * The background is detached before its bitmap is recycled, so the view never draws a recycled
     * bitmap. Only BitmapDrawable bitmaps are recycled, which frees the bitmap the caller passed
     * to an animate method; the caller must not use it after the transition ends. Color
     * backgrounds are only cleared.
     */
    private void recycleBackground(View view) {
        Drawable background = view.getBackground();

        ApiCompatibilityUtils.setBackgroundForView(view, null);

        if (background instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) background;
            Bitmap drawableBitmap = bitmapDrawable.getBitmap();
            if (drawableBitmap != null) {
                drawableBitmap.recycle();
            }
        }
    }

    private int getBackgroundColor(Context context) {
        int theme = 0;

        // Night mode selects a different theme value for BaseStyle; the color it yields fills
        // snapshot views when no bitmap is available.
        if (SettingsModel.getInstance().isNightMode()) {
            theme = 256;
        }
        return context.getResources().getColor(BaseStyle.getResource(theme, 1));
    }

    /**
     * Only animators still running are cancelled. Each cancelled one also fires its onAnimationEnd
     * listener, which hides views, recycles bitmaps and clears the animating flag.
     */
    public void cancelAnimations() {
        if ((null != pageAnimation) && (pageAnimation.isRunning())) {
            pageAnimation.cancel();
        }
        if ((null != contentAnimation) && (contentAnimation.isRunning())) {
            contentAnimation.cancel();
        }
        if ((null != secondaryAnimation) && (secondaryAnimation.isRunning())) {
            secondaryAnimation.cancel();
        }
        if ((null != overlayAnimation) && (overlayAnimation.isRunning())) {
            overlayAnimation.cancel();
        }
        if ((null != enterAnimation) && (enterAnimation.isRunning())) {
            enterAnimation.cancel();
        }
        if ((null != slideUpAnimation) && (slideUpAnimation.isRunning())) {
            slideUpAnimation.cancel();
        }

    }

}
