/*
 * An OverScroller that tells a listener when a fling or spring-back reaches its final Y position.
 * startScroll, fling and springBack record whether the current animation is a plain scroll or a
 * fling. computeScrollOffset compares the current Y with the final Y before and after each step.
 * It calls the listener on the step where the two first meet.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class HomeOverScroller extends OverScroller {
    private final int SCROLL_MODE = 0;
    private final int FLING_MODE = 1;
    /**
     * Plain scrolls never trigger the listener; only FLING_MODE does.
     */
    private int mMode = SCROLL_MODE;
    private OnFlyingFinishedListener mOnFlyingFinishedListener = null;

    public interface OnFlyingFinishedListener {
        boolean onFlyingFinished();
    }

    public HomeOverScroller(Context pContext) {
        super(pContext);
    }

    public HomeOverScroller(Context pContext, Interpolator pInterpolator) {
        super(pContext, pInterpolator);
    }

    public HomeOverScroller(Context pContext, Interpolator pInterpolator,
                            float pBounceCoefficientX, float pBounceCoefficientY) {
        super(pContext, pInterpolator, pBounceCoefficientX, pBounceCoefficientY);
    }

    public HomeOverScroller(Context pContext, Interpolator pInterpolator,
                            float pBounceCoefficientX, float pBounceCoefficientY, boolean pFlywheel) {
        super(pContext, pInterpolator, pBounceCoefficientX, pBounceCoefficientY, pFlywheel);
    }

    public HomeOverScroller(Context pContext, Interpolator pInterpolator, boolean pFlywheel) {
        super(pContext, pInterpolator, pFlywheel);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        // The mode is set after super here but before super in fling and springBack. In both cases
        // it is in place before the next computeScrollOffset.
        mMode = SCROLL_MODE;
    }

    @Override
    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        mMode = FLING_MODE;
        return super.springBack(startX, startY, minX, maxX, minY, maxY);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        mMode = FLING_MODE;
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public boolean computeScrollOffset() {
        // Y is sampled before advancing so the listener fires only on the transition. For a fling
        // ending at Y 500, steps at 0 to 480 see false and the step that reaches 500 fires once.
        // Later steps already start at 500, so they do not fire again.
        boolean lastIsFinished = getCurrY() == getFinalY();
        boolean result = super.computeScrollOffset();
        boolean currIsFinished = getCurrY() == getFinalY();
        //只有在滑动未完成状态切换到完成的时候才调用
        if ( result && mMode == FLING_MODE && !lastIsFinished && currIsFinished) {
            if (null != mOnFlyingFinishedListener) {
                // The listener's boolean result is ignored.
                mOnFlyingFinishedListener.onFlyingFinished();
            }
        }
        return result;
    }

    public void setOnFlyingFinishedListener(OnFlyingFinishedListener pOnFlyingFinishedListener) {
        mOnFlyingFinishedListener = pOnFlyingFinishedListener;
    }
}
