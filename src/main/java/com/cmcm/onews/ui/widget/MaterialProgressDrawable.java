package com.cmcm.onews.ui.widget;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning arc of MareriaProgressBar, drawn by the support library's progress drawable at the
 * size the bar lays out.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {
    private final View parent;
    private int width;
    private int height;

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        this.parent = parent;
        setArrowEnabled(true);
    }

    /**
     * Sizes in pixels: the drawable's box, the radius of the arc, its stroke and the arrow at its
     * end.
     */
    public void setSizeParameters(double width, double height, double centerRadius, double strokeWidth,
                                  float arrowWidth, float arrowHeight) {
        this.width = (int) width;
        this.height = (int) height;
        setCenterRadius((float) centerRadius);
        setStrokeWidth((float) strokeWidth);
        setArrowDimensions(arrowWidth, arrowHeight);
        parent.invalidate();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
