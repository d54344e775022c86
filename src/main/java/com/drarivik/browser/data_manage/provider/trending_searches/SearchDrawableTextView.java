/*
 * Draws a one-line search suggestion on a filled rounded rectangle, cuts long text with an
 * ellipsis, and can add a trailing icon. initAnimators measures the current text and builds scroll
 * and reset ValueAnimators that write scrollOffset. onDraw reads scrollOffset to place the text
 * and a wrapped second copy after the left padding, and works out again on each pass whether the
 * content overflows. Opacity comes from the alpha field, which onSetAlpha, resetAlpha and
 * setAlphaState change, and setBgColor replaces the fill colour for the next draw.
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
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

import org.chromium.base.ThreadUtils;

public class SearchDrawableTextView extends TextView {

    /**
     * Custom text and icon opacity, which starts fully opaque here.
     */
    private int alpha = 255;

    private float spacing = 50.0f;
    private int iconMargin = 20;
    private int iconOffsetY = -8;
    private ValueAnimator scrollAnimator;
    public boolean paused;
    private float scrollOffset;
    private float textWidth;
    private boolean showIcon;
    public boolean scrolling;
    private long marqueeDelay;
    private ValueAnimator resetAnimator;
    /**
     * Opaque fill colour for the rounded background.
     */
    private int backgroundColor = 0xffe9eff7;

    public SearchDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the full text from getText, not the shortened text that onDraw draws, so a cycle
     * spans the full string plus spacing.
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

        // With the default repeat count, one start plays a single cycle.
        scrollAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Reuses the textWidth stored by setupScrollAnimator, so it must run after that method; unlike
     * the scroll animator, its updates ignore paused.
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
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        resetAnimator.addListener(new AnimatorListenerAdapter() {

            @Override public void onAnimationEnd(Animator animation) {
                // Clearing the field lets a later initAnimators build a fresh one without
                // cancelling anything.
                resetAnimator = null;
            }
        });
    }

    @Override protected void onDraw(Canvas canvas) {

        String text = getText().toString();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Example: with an icon, a 25-character title becomes its first 18 characters plus "...",
        // 21 in all; without an icon the cut is at 21 characters.
        int wordCount = showIcon ? 18 : 18 + 3;
        if (text.length() > wordCount) {
            text = text.substring(0, wordCount) + "...";
        }

        // Measured on the shortened text, so the overflow check and icon placement use what is
        // actually drawn.
        float textWidth = getPaint().measureText(text);
        float textHeight = getPaint().measureText("一");

        float centerX = canvas.getWidth()/2;
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();

        Paint paint = getPaint();
        // The text paint is used first for the background and then reset to the text colour, so
        // the fill must be drawn before the text.
        paint.setColor(backgroundColor);
        float radius = getResources().getDimensionPixelSize(R.dimen.a7);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);

        paint.setColor(this.getCurrentTextColor());
        // setColor restored the colour's own alpha, which is then scaled by the custom alpha: 255
        // with an opaque colour stays 255.
        paint.setAlpha(this.alpha * Color.alpha(this.getCurrentTextColor()) / 255);
        scrolling = false;
        Drawable draw = TrendingSearchesManager.createIconDrawable(getCurrentTextColor());
        int drawableWidth = draw.getIntrinsicWidth();
        if (showIcon) {
            // The text starts after the left padding and moves with scrollOffset; the wrapped copy
            // appears once the first copy has moved past spacing.
            canvas.drawText(text, scrollOffset + leftPadding, (getHeight() - textHeight) / 2 + textHeight, paint);
            if (scrollOffset < -spacing) {
                canvas.drawText(text, scrollOffset + leftPadding + this.textWidth, (getHeight() - textHeight) / 2 + textHeight, paint);
            }
            int drawableHeight = draw.getIntrinsicHeight();
            // Example: 300 px view, 16 px padding, 48 px icon, 20 margin. 200 px text totals 284,
            // so the icon sits at 236..284; a total of 300 or more pins the icon to the right
            // edge.
            if (drawableWidth + textWidth + iconMargin + leftPadding >= getWidth()) {
                scrolling = true;
                draw.setBounds(getWidth() - drawableWidth, (int) (getHeight() - textHeight) / 2 + iconOffsetY, getWidth(), drawableHeight + (int) (getHeight()
                        - textHeight) / 2 + iconOffsetY);
                draw.setAlpha(this.alpha);
                draw.draw(canvas);
            } else {
                draw.setBounds((int) textWidth + iconMargin + leftPadding, (int) (getHeight() - textHeight) / 2 + iconOffsetY, (int) textWidth + drawableWidth + iconMargin + leftPadding,
                        drawableHeight + (int) (getHeight() - textHeight) / 2 + iconOffsetY);
                draw.setAlpha(this.alpha);
                draw.draw(canvas);
            }
        } else {
            // Without an icon the check ignores padding: only text wider than the whole view
            // counts as overflow.
            if (textWidth > getWidth()) {

                scrolling = true;
                canvas.drawText(text, scrollOffset + leftPadding, (getHeight() - textHeight) / 2 + textHeight, paint);

                if (scrollOffset < -spacing) {
                    canvas.drawText(text, scrollOffset + leftPadding + this.textWidth, (getHeight() - textHeight) / 2 + textHeight, paint);
                }
                drawIcon(canvas);
            } else {
                // Text that fits is drawn at the left padding, with the offset cleared.
                scrollOffset = 0;
                canvas.drawText(text, scrollOffset + leftPadding, (getHeight() - textHeight) / 2 + textHeight, paint);
            }
        }
    }

    /**
     * Returns true only when there is no background, meaning this view applies the alpha itself;
     * with a background, the custom alpha returns to 255.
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

    /**
     * With no background this hides the view through the custom alpha; with one, it restores 255.
     */
    public void resetAlpha() {
        this.onSetAlpha(0);
    }

    /**
     * 1 shows the view and 0 hides it; other values only redraw.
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
        if (!focused) {
            if (isPressed()) {
                setPressed(false);
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Decodes the theme bitmap on every call and draws it vertically centred at the right edge,
     * unless the view is pressed.
     */
    private void drawIcon(Canvas canvas) {
        if (!isPressed()) {
            int resId = SettingsModel.getInstance().isNightMode() ? R.drawable.lu : R.drawable.lt;
            Bitmap btm = BitmapFactory.decodeResource(getResources(), resId);
            canvas.drawBitmap(btm, getWidth() - btm.getWidth(), (getHeight() - btm.getHeight()) / 2, null);
        }
    }

    /**
     * paused is set first so scroll updates stop moving the text; only the scroll animator is
     * cancelled.
     */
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

    /**
     * Call after setText so that both animators use the width of the current text.
     */
    public void initAnimators() {
        setupScrollAnimator();
        setupResetAnimator();
    }

    public void setBgColor(int bgColor){
        backgroundColor = bgColor;
    }

}
