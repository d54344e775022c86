/*
 * Draws a row of identical star drawables in which a leading fraction, set by progress from 0 to
 * 1, is tinted with the filled color and the rest with the empty color. Both passes draw the same
 * drawable at the same offsets and split the row with a clip rectangle at clipOffset. Attributes
 * supply the drawable, which is required, plus the star count, size, spacing, colors and first
 * progress. When the width is exact, onMeasure replaces the star count with as many stars as fit.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telbenex.res.AttrStyleables;

public class StarProgressBar extends View {

    private int numStars = 0;
    private float starWidth;
    private float starSpacing;
    private Drawable starDrawable = null;
    private int filledColor;
    private int emptyColor;
    private float progress;

    public StarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public void setNumStars(int stars) {
        // Zero or negative counts are ignored, so the count never drops below 1 through this
        // setter.
        if (stars <= 0) {
            return;
        }
        if (numStars != stars) {
            numStars = stars;
            requestLayout();
        }
    }

    public void setProgress(float progress) {
        // Clamps into 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0 before the change check.
        progress = Math.max(0.0f, Math.min(1.0f, progress));
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // With progress 0.5, 5 stars, starWidth 20 and spacing 4: partialProgress 2.5,
        // fullStarWidth 24, scaledFullStars 48, lastPartialWidth 10, clipOffset 58, which is
        // halfway through the third star starting at 48.
        float partialProgress = progress * (float) numStars;
        float fullStarWidth = starWidth + starSpacing;
        // The inner cast keeps only whole stars before scaling by star width plus spacing.
        int scaledFullStars = (int) ((int) partialProgress * fullStarWidth);
        int lastPartialWidth = (int) ((partialProgress - (int) partialProgress) * starWidth);
        int clipOffset = scaledFullStars + lastPartialWidth;

        canvas.save();
        //Filled Star
        canvas.clipRect(0, 0, clipOffset, starWidth);
        starDrawable.setColorFilter(filledColor, PorterDuff.Mode.SRC_ATOP);
        for (int i = 0; i < numStars; i++) {
            int offset = (int) (i * (starWidth + starSpacing));
            // Stars that start past the clip edge would be fully clipped, so the loop stops there.
            if (offset > clipOffset) {
                break;
            }
            starDrawable.setBounds(offset, 0, (int) starWidth + offset, (int) starWidth + 0);
            starDrawable.draw(canvas);
        }
        canvas.restore();

        //Empty Star
        canvas.save();
        canvas.clipRect(clipOffset, 0, getWidth() - getPaddingLeft(), starWidth);
        starDrawable.setColorFilter(emptyColor, PorterDuff.Mode.SRC_ATOP);
        for (int i = 0; i < numStars; i++) {
            int offset = (int) (i * (starWidth + starSpacing));
            // Skips stars that end wholly left of the clip edge; with clipOffset 58 and starWidth
            // 20, offsets 0 and 24 are skipped and the star at 48 is drawn for its empty part.
            if (offset < clipOffset - starWidth) {
                continue;
            }
            starDrawable.setBounds(offset, 0, (int) starWidth + offset, (int) starWidth + 0);
            starDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int desiredWidth = 0;
        int desiredHeight = 0;

        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // Width 116 after padding with star 20 and spacing 4 gives (116 + 4) / 24 = 5 stars,
            // since n stars need only n - 1 gaps.
            numStars = (int) ((desiredWidth + starSpacing) / (starWidth + starSpacing));
        } else if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            // n stars and n - 1 gaps; the max with 0 covers numStars 0, which would give a
            // negative width.
            desiredWidth = Math.max(0, (int)(numStars * starWidth + (numStars -1) * starSpacing));
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            desiredHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // Stars are drawn square with starWidth for both sides, so one star width is the
            // natural height.
            desiredHeight = (int) starWidth;
        }

        desiredWidth += (getPaddingLeft() + getPaddingRight());
        desiredHeight += (getPaddingTop() + getPaddingBottom());

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(attrs, AttrStyleables.StyleAttrs.StarProgressBar, 0, 0);
        // Construction throws when the drawable attribute is absent or resolves to null, so onDraw
        // can use starDrawable without a null check.
        if (a.hasValue(5)) {
            starDrawable = a.getDrawable(5);
        } else {
            throw new RuntimeException("should provide star res!");
        }
        if (starDrawable == null) {
            throw new RuntimeException("star res not exist!");
        }
        numStars = a.getInt(2, 5);
        starWidth = a.getDimension(6, 0);
        starSpacing = a.getDimension(3, 0);
        filledColor = a.getColor(1, 0);
        emptyColor = a.getColor(0, 0);
        progress = a.getFloat(4, 0.0f);
        if (starWidth == 0) {
            // Without a width attribute the drawable's intrinsic width is used.
            starWidth = starDrawable.getIntrinsicWidth();
        }
        a.recycle();
    }
}
