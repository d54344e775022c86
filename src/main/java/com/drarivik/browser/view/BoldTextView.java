/*
 * Provides a TextView whose paint uses fake bold when the first attribute of
 * AttrStyleables.StyleAttrs.BoldTextView is true, defaulting to false. It calls an optional
 * listener after each layout pass and keeps the values last passed to setSingleLine and
 * setMaxLines.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telbenex.res.AttrStyleables;

public class BoldTextView extends TextView {

    private OnLayoutListener layoutListener = null;
    private int maxLines;
    private boolean singleLine;
    private boolean fakeBold;

    public interface OnLayoutListener {
        void onLayout(BoldTextView v);
    }

    public BoldTextView(Context context) {
        this(context, null);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TypedArray is read at index 0 and recycled once fakeBold is applied.
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrStyleables.StyleAttrs.BoldTextView, defStyle, 0);

        fakeBold = ta.getBoolean(0, false);

        applyFakeBold();

        ta.recycle();
    }

    private void applyFakeBold() {
        getPaint().setFakeBoldText(fakeBold);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // The listener runs after super, so it sees the finished layout, including line counts.
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLayout(this);
        }

    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.layoutListener = listener;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
    }

    /**
     * Returns the last value passed through this class's setMaxLines, or 0 if it was never called.
     */
    public int getMaxLinesInternal() {
        return maxLines;
    }

}
