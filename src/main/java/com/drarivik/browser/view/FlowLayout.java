/*
 * Arranges children in lines along a main axis, horizontal when orientation is 0 and vertical
 * otherwise, and starts a new line when the next child would overrun the available size or its
 * params ask for a break. onMeasure does all the placement: it measures each child, tracks the
 * running line length and line thickness, and stores each child's top-left corner in its
 * LayoutParams; onLayout only applies those stored positions. Spacing comes from the child's
 * params when set and from the group's attributes otherwise. maxLines caps the line count by
 * giving every later child zero size, and debug drawing can overlay spacing arrows and break
 * markers.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    // 0 lays children out in horizontal lines, any other value in vertical columns
    private int orientation = 0;
    /**
     * Read from attributes; when true, drawChild overlays spacing arrows and break markers after
     * each child.
     */
    private boolean debugDraw = false;

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Lines are counted from 1, so with maxLines 2 the child that would start a third line, and
     * every visible child after it, is measured to 0 by 0. A new value is used from the next
     * measure pass.
     */
    public int maxLines = Integer.MAX_VALUE;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    /**
     * Together with checkLayoutParams, this makes the view system convert foreign params into
     * FlowLayout.LayoutParams when a child is added, which the casts in onMeasure and onLayout
     * rely on.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return convertLayoutParams(p);
    }

    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // The available size excludes padding; children are measured against these reduced sizes,
        // and their positions add the padding back.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // size and modeMain describe the main axis: the width for horizontal lines, the height for
        // vertical columns.
        int size;
        int modeMain;
        if (orientation == 0) {
            size = sizeWidth;
            modeMain = modeWidth;
        } else {
            size = sizeHeight;
            modeMain = modeHeight;
        }

        // Per-line state: lineLengthWithSpacing is where the next child starts on the line,
        // lineThickness is the thickest child so far, lineThicknessWithSpacing is that plus cross
        // spacing, and prevLinePosition is the cross offset of the current line.
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int lineLengthWithSpacing = 0;
        int prevLinePosition = 0;

        int length = 0;
        int thickness = 0;

        int lineNo = 1;
        boolean hasExceedMaxLines =false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Once the cap is hit, each remaining visible child gets zero size and no new
            // position, so onLayout places it at the position stored in an earlier pass, with no
            // area.
            if(hasExceedMaxLines){
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                continue;
            }

            // children may take at most the available size, never be forced to it
            int childModeWidth = modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth;
            int childModeHeight = modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight;
            // An exception from a child's measure is swallowed, and the child keeps the measured
            // size from its previous measure.
            try {
                child.measure(MeasureSpec.makeMeasureSpec(sizeWidth, childModeWidth), MeasureSpec.makeMeasureSpec(sizeHeight, childModeHeight));
            } catch (Exception e) {
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int hs = getHorizontalSpacing(lp);
            int vs = getVerticalSpacing(lp);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int spacingMain;
            int spacingCross;
            int childThicknessMain;
            int childThicknessCross;
            if (orientation == 0) {
                spacingMain = hs;
                spacingCross = vs;
                childThicknessMain = childWidth;
                childThicknessCross = childHeight;
            } else {
                spacingMain = vs;
                spacingCross = hs;
                childThicknessMain = childHeight;
                childThicknessCross = childWidth;
            }

            // lineLength is where this child would end without trailing spacing, so the spacing
            // after the last child of a line never causes a wrap. Example with width 100, spacing
            // 10 and three children 40 wide: the ends are 40, then 90, then 140, which exceeds 100
            // and moves the third child to a new line.
            int lineLength = lineLengthWithSpacing + childThicknessMain;
            lineLengthWithSpacing = lineLength + spacingMain;

            // With an UNSPECIFIED main-axis spec, lines break only where a child's params ask for
            // it.
            boolean lineBreak = lp.breakLine || (modeMain != MeasureSpec.UNSPECIFIED && lineLength > size);
            if (lineBreak) {
                lineNo++;

                // The child that would open line maxLines + 1 is the first to be hidden.
                if(lineNo >maxLines){
                    hasExceedMaxLines = true;
                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                    continue;
                }

                // The new line starts after the previous line's thickest child plus its cross
                // spacing, and the line counters restart from this child alone.
                prevLinePosition += lineThicknessWithSpacing;
                lineThickness = childThicknessCross;
                lineThicknessWithSpacing = childThicknessCross + spacingCross;
                lineLengthWithSpacing = spacingMain + childThicknessMain;
                lineLength = childThicknessMain;
            }

            // Tracks the thickest child in the line; the value with spacing positions the next
            // line, the plain value sizes the last line.
            lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, spacingCross + childThicknessCross);
            lineThickness = Math.max(lineThickness, childThicknessCross);

            int x, y;
            if (orientation == 0) {
                // lineLength is the child's end, so subtracting its main size gives its start; for
                // the wrapped third child in the example, 40 minus 40 puts it at the left padding.
                x = getPaddingLeft() + lineLength - childThicknessMain;
                y = getPaddingTop() + prevLinePosition;
            } else {
                x = getPaddingLeft() + prevLinePosition;
                y = getPaddingTop() + lineLength - childHeight;
            }

            lp.setPosition(x, y);

            length = Math.max(length, lineLength);
            // The total cross size ends at the last line's thickest child, without its trailing
            // cross spacing.
            thickness = prevLinePosition + lineThickness;
        }

        int width, height;

        if (orientation == 0) {
            width = length + getPaddingRight() + getPaddingLeft();
            height = thickness + getPaddingBottom() + getPaddingTop();
        } else {
            // In vertical mode length runs along the height and thickness along the width, so the
            // padding pairs are swapped here and the two values are swapped again when they are
            // resolved below.
            width = length + getPaddingBottom() + getPaddingTop();
            height = thickness + getPaddingRight() + getPaddingLeft();
        }

        // resolveSize keeps the computed size unless the parent's spec is exact or sets a smaller
        // at-most limit.
        if (orientation == 0)
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        else
            setMeasuredDimension(resolveSize(height, widthMeasureSpec), resolveSize(width, heightMeasureSpec));

    }

    /**
     * Spacing set on the child wins over the group default, including an explicit 0.
     */
    private int getVerticalSpacing(LayoutParams lp) {
        return (lp.hasVerticalSpacing()) ? lp.verticalSpacing : verticalSpacing;
    }

    private int getHorizontalSpacing(LayoutParams lp) {
        return (lp.hasHorizontalSpacing()) ? lp.horizontalSpacing : horizontalSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Uses only the positions written by onMeasure, so a layout pass without a fresh measure
        // reuses the old positions.
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }

    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Debug lines are drawn after the child so they appear on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas, child);
        return more;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }


    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Reads the group spacing, orientation and debug flag by styleable index, each defaulting to 0
     * or false when absent; the TypedArray is recycled in finally even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, com.telbenex.res.AttrStyleables.StyleAttrs.FlowLayout);

        try {
            horizontalSpacing = a.getDimensionPixelSize(2, 0);
            verticalSpacing = a.getDimensionPixelSize(3, 0);
            orientation = a.getInteger(1, 0);
            debugDraw = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Draws an arrow over the child's horizontal spacing from its right edge and one over its
     * vertical spacing from its bottom edge, each a line plus two 4-pixel strokes for the head.
     * Per-child spacing uses the yellow paint and the group default the green one; a red 12-pixel
     * tick marks the leading edge of a child that forces a line break.
     */
    private void drawDebugLines(Canvas canvas, View child) {
        if (debugDraw) {
            Paint strokeHorizontal = createDebugPaint(0xFFFFFF00);
            Paint strokeVertical = createDebugPaint(0xFF00FF00);
            Paint strokeLineBreak = createDebugPaint(0xFFFF0000);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (lp.horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop();
                float midVertical = y + child.getHeight() / 2.0f;
                canvas.drawLine(x, midVertical, x + lp.horizontalSpacing, midVertical, strokeHorizontal);
                canvas.drawLine(x + lp.horizontalSpacing - 4, midVertical - 4, x + lp.horizontalSpacing, midVertical, strokeHorizontal);
                canvas.drawLine(x + lp.horizontalSpacing - 4, midVertical + 4, x + lp.horizontalSpacing, midVertical, strokeHorizontal);
            } else if (horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop();
                float midVertical = y + child.getHeight() / 2.0f;
                canvas.drawLine(x, midVertical, x + horizontalSpacing, midVertical, strokeVertical);
                canvas.drawLine(x + horizontalSpacing - 4, midVertical - 4, x + horizontalSpacing, midVertical, strokeVertical);
                canvas.drawLine(x + horizontalSpacing - 4, midVertical + 4, x + horizontalSpacing, midVertical, strokeVertical);
            }

            if (lp.verticalSpacing > 0) {
                float x = child.getLeft();
                float y = child.getBottom();
                float midHorizontal = x + child.getWidth() / 2.0f;
                canvas.drawLine(midHorizontal, y, midHorizontal, y + lp.verticalSpacing, strokeHorizontal);
                canvas.drawLine(midHorizontal - 4, y + lp.verticalSpacing - 4, midHorizontal, y + lp.verticalSpacing, strokeHorizontal);
                canvas.drawLine(midHorizontal + 4, y + lp.verticalSpacing - 4, midHorizontal, y + lp.verticalSpacing, strokeHorizontal);
            } else if (verticalSpacing > 0) {
                float x = child.getLeft();
                float y = child.getBottom();
                float midHorizontal = x + child.getWidth() / 2.0f;
                canvas.drawLine(midHorizontal, y, midHorizontal, y + verticalSpacing, strokeVertical);
                canvas.drawLine(midHorizontal - 4, y + verticalSpacing - 4, midHorizontal, y + verticalSpacing, strokeVertical);
                canvas.drawLine(midHorizontal + 4, y + verticalSpacing - 4, midHorizontal, y + verticalSpacing, strokeVertical);
            }

            if (lp.breakLine) {
                if (orientation == 0) {
                    float x = child.getLeft();
                    float y = child.getTop();
                    float midVertical = y + child.getHeight() / 2.0f;

                    canvas.drawLine(x, midVertical - 6, x, midVertical + 6, strokeLineBreak);
                } else {
                    float x = child.getLeft();
                    float y = child.getTop();

                    float midHorizontal = x + child.getWidth() / 2.0f;
                    canvas.drawLine(midHorizontal - 6, y, midHorizontal + 6, y, strokeLineBreak);
                }
            }
        }
    }

    private Paint createDebugPaint(int color) {
        Paint strokeHorizontal = new Paint();
        strokeHorizontal.setAntiAlias(true);
        strokeHorizontal.setColor(color);
        strokeHorizontal.setStrokeWidth(2.0f);
        return strokeHorizontal;
    }


    /**
     * Per-child params: optional spacing overrides, a forced line break, and the position that
     * onMeasure computes for onLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * The horizontal spacing. Defaults to NO_VALUE when undefined.
         *
         * @see #NO_VALUE
         */
        private int horizontalSpacing = NO_VALUE;

        /**
         * The vertical spacing. Defaults to NO_VALUE when undefined.
         *
         * @see #NO_VALUE
         */
        private int verticalSpacing = NO_VALUE;

        /**
         * Value used for horizontal and vertical spacing when none has been set.
         */
        private static int NO_VALUE = -1;
        /**
         * When true, the child starts a new line even if it would fit on the current one, or is
         * hidden if that line would exceed maxLines.
         */
        private boolean breakLine = false;

        /**
         * Top-left corner in this layout's coordinates, padding included; written by onMeasure and
         * read by onLayout.
         */
        private int x;
        private int y;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            readAttributes(c, attrs);
        }

        /**
         * Copies only the width and height from the source, so spacing stays unset and breakLine
         * stays false.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != NO_VALUE;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != NO_VALUE;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Absent spacing attributes keep the NO_VALUE sentinel, so the group defaults apply.
         */
        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.telbenex.res.AttrStyleables.StyleAttrs.FlowLayout_LayoutParams);

            try {
                horizontalSpacing = a.getDimensionPixelSize(0, NO_VALUE);
                verticalSpacing = a.getDimensionPixelSize(2, NO_VALUE);
                breakLine = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }
        }
    }
}
