/*
 * A plain View that clears its pressed state after every global layout pass of its window,
 * listening only while attached.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import org.chromium.base.ApiCompatibilityUtils;

public class PressAlphaView extends View implements
        ViewTreeObserver.OnGlobalLayoutListener{

    public PressAlphaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PressAlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered after super.onAttachedToWindow, once the view belongs to the window's tree.
        registerLayoutListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super.onDetachedFromWindow so no layout callback reaches a detached view.
        unregisterLayoutListener();
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        // Runs after each layout pass in the window, so a press shown before a relayout does not
        // remain.
        setPressed(false);
    }

    private void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void unregisterLayoutListener() {
        ApiCompatibilityUtils.removeOnGlobalLayoutListener(this, this);
    }
}
