/*
 * Counts how often an attached view has been shown inside a visible parent and reports each change
 * to an optional IVisibleTimeChange. The owner calls OnParentVisibleChange when the parent shows
 * or hides, which resets the count to 1 if the view is on screen and to 0 otherwise. OnSizeChanged
 * and OnScrollChange then add one each time the view is VISIBLE and getLocalVisibleRect finds part
 * of it on screen. Counting needs OnParentVisibleChange(true) first, because the parent flag
 * starts false.
 */
package com.drarivik.browser.home.view;

import android.graphics.Rect;
import android.view.View;

public class ModuleVisibleTimeChecker {

    private boolean mParentVisible;
    private View mAttatchView;
    private int mVisibleTimes;

    private IVisibleTimeChange mNotify;

    public ModuleVisibleTimeChecker(View attachView) {
        this(attachView, null);
    }

    public ModuleVisibleTimeChecker(View attachView, IVisibleTimeChange notify) {
        mAttatchView = attachView;
        mNotify = notify;
    }

    public int VisibleTime() {
        return mVisibleTimes;
    }

    /**
     * True only while exactly one showing has been counted.
     */
    public boolean isFisrtShow() {
        return VisibleTime() == 1;
    }

    public void OnParentVisibleChange(boolean visible) {
        mParentVisible = visible;
        if (mAttatchView.getVisibility() == View.VISIBLE) {
            initEnterTimes();
        }
    }

    public void OnSizeChanged() {
        if (mParentVisible) {
            if (mAttatchView.getVisibility() == View.VISIBLE) {
                addEnterTimes();
            } else {
                // A hidden view in a visible parent restarts from 0 without notifying the
                // listener.
                mVisibleTimes = 0;
            }
        }
    }

    public void OnScrollChange() {
        if (mAttatchView.getVisibility() == View.VISIBLE) {
            addEnterTimes();
        }
    }

    private void initEnterTimes() {
        Rect r = new Rect();
        if (mParentVisible && mAttatchView.getLocalVisibleRect(r)) {
            mVisibleTimes = 1;
        } else {
            mVisibleTimes = 0;
        }
        OnVisibleTimeChange();
    }

    /**
     * Example: showing the parent with the view on screen gives 1, and two scrolls that keep the
     * view on screen make it 3, notifying at each step.
     */
    private void addEnterTimes() {
        Rect r = new Rect();
        if (mParentVisible && mAttatchView.getLocalVisibleRect(r)) {
            mVisibleTimes++;
            OnVisibleTimeChange();
        }
    }

    private void OnVisibleTimeChange() {
        if (mNotify != null) {
            mNotify.OnVisibleTimeChange(mAttatchView, mVisibleTimes);
        }
    }

    public interface IVisibleTimeChange {

        public void OnVisibleTimeChange(View attachView, int visibletimes);
    }

}
