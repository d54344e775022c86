/*
 * Draws one line of text with an optional trailing icon, and scrolls it as a marquee when it does
 * not fit. initAnimators measures the current text and builds two ValueAnimators that write
 * scrollOffset. onDraw reads scrollOffset, draws the text and a wrapped second copy, decides
 * whether the content overflows, and starts the animators if they are idle. stopScroll and the
 * paused flag keep animator updates from moving the text. Text and icon opacity come from the
 * alpha field, which onSetAlpha, resetAlpha and setAlphaState change.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

import org.chromium.base.ThreadUtils;

public class DrawableTextView extends TextView {

    /**
     * Custom opacity from 0 to 255, scaled by the text colour's own alpha in onDraw; with an
     * opaque colour, the default 204 paints at 204.
     */
    private int alpha = 204;

    /**
     * Gap in pixels between the end of the text and the wrapped copy that follows it while
     * scrolling.
     */
    private float spacing = 50.0f;
    private int iconMargin = 20;
    private int iconOffsetY = -4;
    private ValueAnimator scrollAnimator;
    /**
     * While true, animator updates are ignored and scrollOffset keeps its value; onDraw clears it
     * when it restarts the scroll animator.
     */
    public boolean paused;
    private float scrollOffset;
    /**
     * Measured text width plus spacing; it is the distance of one marquee cycle and the x offset
     * of the wrapped copy.
     */
    private float textWidth;
    private boolean showIcon;
    public boolean scrolling;
    private long marqueeDelay;
    private ValueAnimator resetAnimator;

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the text present now, so it must run after setText. Example: text measuring 200 px
     * gives textWidth 250 and offsets from 0 to -250 over 3000 ms.
     */
    private void setupScrollAnimator() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        String text = getText().toString();

        textWidth = getPaint().measureText(text) + spacing;
        scrollAnimator = ValueAnimator.ofFloat(0, -textWidth);
        scrollAnimator.setDuration(3000);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(!paused){
	                scrollOffset = (Float) animation.getAnimatedValue();
	                ThreadUtils.runOnUiThread(new Runnable() {
	
	                    @Override
	                    public void run() {
	                        invalidate();
	
	                    }
	                });
                }
            }
        });

        // With the default repeat count, one start plays a single cycle; onDraw starts it again
        // once it stops, so each cycle first waits marqueeDelay.
        scrollAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Reuses the textWidth stored by setupScrollAnimator, so it must run after that method.
     */
    private void setupResetAnimator() {
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }

        resetAnimator = ValueAnimator.ofFloat(0, -textWidth);
        resetAnimator.setDuration(3000);

        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!paused) {
                    scrollOffset = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            }
        });

        resetAnimator.addListener(new AnimatorListenerAdapter() {

            // Clearing the field means onDraw never starts it again, so it plays once per
            // initAnimators call.
            @Override public void onAnimationEnd(Animator animation) {
                resetAnimator = null;
            }
        });
    }

    @Override protected void onDraw(Canvas canvas) {

        String text = getText().toString();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        // This local width has no spacing and shadows the field, which keeps the spacing for
        // wrapping.
        float textWidth = getPaint().measureText(text);
        // The width of one CJK glyph serves as the text height; a 60 px view and a 30 px glyph
        // give a baseline of 15 + 30 = 45.
        float textHeight = getPaint().measureText("一");

        Paint paint = getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.setAlpha(this.alpha * Color.alpha(this.getCurrentTextColor()) / 255);
        scrolling = false;

        Drawable draw = TrendingSearchesManager.createIconDrawable(getCurrentTextColor());
        int drawableWidth = draw.getIntrinsicWidth();
        if (showIcon) {
            canvas.drawText(text, scrollOffset, (getHeight() - textHeight) / 2 + textHeight, paint);
            // The second copy sits textWidth (field) to the right; at offset -250 with a field
            // width of 250 it is at 0, where the next cycle begins.
            if (scrollOffset < -spacing) {
                canvas.drawText(text, scrollOffset + this.textWidth, (getHeight() - textHeight) / 2 + textHeight, paint);
            }
            int drawableHeight = draw.getIntrinsicHeight();
            // Example: 300 px view, 48 px icon, 20 margin. 220 px text totals 288, so the icon
            // follows at 240..288; 240 px text totals 308, so the text scrolls and the icon is
            // pinned to 252..300.
            if (drawableWidth + textWidth + iconMargin >= getWidth()) {
                scrolling = true;
                drawIcon(canvas);
                draw.setBounds(getWidth() - drawableWidth, (int) (getHeight() - textHeight) / 2 + iconOffsetY, getWidth(), drawableHeight + (int) (getHeight()
                        - textHeight) / 2 + iconOffsetY);
                draw.setAlpha(this.alpha);
                draw.draw(canvas);
            } else {
                draw.setBounds((int) textWidth + iconMargin, (int) (getHeight() - textHeight) / 2 + iconOffsetY, (int) textWidth + drawableWidth + iconMargin,
                        drawableHeight + (int) (getHeight() - textHeight) / 2 + iconOffsetY);
                draw.setAlpha(this.alpha);
                draw.draw(canvas);
            }
        } else {
            if (textWidth > getWidth()) {

                scrolling = true;
                canvas.drawText(text, scrollOffset, (getHeight() - textHeight) / 2 + textHeight, paint);

                if (scrollOffset < -spacing) {
                    canvas.drawText(text, scrollOffset + this.textWidth, (getHeight() - textHeight) / 2 + textHeight, paint);
                }
                drawIcon(canvas);
            } else {
                // Text that fits is drawn at x 0, and the offset is cleared so a later overflow
                // starts from the left.
                scrollOffset = 0;
                canvas.drawText(text, scrollOffset, (getHeight() - textHeight) / 2 + textHeight, paint);
            }
        }

        // Both animators stay null until initAnimators runs, so nothing scrolls before then.
        if (scrolling && scrollAnimator != null && !scrollAnimator.isRunning()) {
            paused = false;
            scrollAnimator.setStartDelay(marqueeDelay);
            scrollAnimator.start();

        }
        
        if (scrolling && resetAnimator != null && !resetAnimator.isRunning()) {
            resetAnimator.setStartDelay(1000);
            resetAnimator.start();
        }

    }

    /**
     * Returning true tells the framework that this view applies the alpha itself. That happens
     * only without a background; with one, the custom alpha goes back to 255.
     */
    @Override protected boolean onSetAlpha(int alpha) {
        boolean handled;
        if (getBackground() == null) {
            this.alpha = alpha;
            handled = true;
        } else {
            this.alpha = 0xff;
            handled = false;
        }

        return handled;
    }

    public void resetAlpha() {
        this.onSetAlpha(0);
    }

    /**
     * Any state other than 0 or 1 keeps the current alpha but still redraws.
     */
    public void setAlphaState(int state) {
        if (state == 1) {
            this.alpha = 0xff;
        } else if (state == 0) {
            this.alpha = 0;
        }
        invalidate();
    }
    
    @Override public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus clears a leftover pressed state, so drawIcon shows the bitmap again.
        if (!focused) {
            if (isPressed()){
                setPressed(false);
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Decodes the theme bitmap on every call and draws it vertically centred at the right edge,
     * except while pressed.
     */
    private void drawIcon(Canvas canvas) {
        if (!isPressed()) {
            int resId = SettingsModel.getInstance().isNightMode() ? R.drawable.lu : R.drawable.lt;
            Bitmap btm = BitmapFactory.decodeResource(getResources(), resId);
            canvas.drawBitmap(btm, getWidth() - btm.getWidth(), (getHeight() - btm.getHeight()) / 2, null);
        }
    }
    
    public void stopScroll() {
        this.paused = true;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollOffset = 0;
        }
        invalidate();
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setMarqueeDelay(long delay) {
        this.marqueeDelay = delay;
    }

    public void initAnimators() {
        setupScrollAnimator();
        setupResetAnimator();
    }

}
