package com.drarivik.browser.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes itself from its measured children, not from the parent's spec, unless a dimension is
 * EXACTLY.
 */
public class NestedLinearLayoutManager extends LinearLayoutManager {
    /**
     * A scratch buffer reused for every child. Index 0 holds the width and index 1 the height,
     * both including margins.
     */
    private int[] measuredSizes = new int[2];

    /**
     * Creates a LinearLayoutManager with the given orientation
     *
     * @param context Current context, will be used to access resources.
     * @param orientation Layout orientation. Should be {@link #HORIZONTAL} or {@link
     *     #VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public NestedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Along the orientation axis the child sizes are summed. Across it, only the first child counts.
        // Example for HORIZONTAL: widths 100, 120 and 80 with a first height of 50 give 300 x 50.
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                final int wSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                measureChild(recycler, i, wSpec, heightSpec, measuredSizes);

                // Add the width from all items read so far.
                width += measuredSizes[0];
                if (i == 0) {
                    // Take the height of the first view.
                    height = measuredSizes[1];
                }
            } else {
                final int hSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                measureChild(recycler, i, widthSpec, hSpec, measuredSizes);

                // Add the height from all items read so far.
                height += measuredSizes[1];
                if (i == 0) {
                    // Take the width of the first view.
                    width = measuredSizes[0];
                }
            }
        }

        // If the size is exact, use it instead of the measured one.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * This method will receive a view for the given index in the adapter and measure it and return
     * its dimensions in the supplied {@code measuredDimension}.
     *
     * @param recycler {@link RecyclerView}'s recycler.
     * @param index the item index in the adapter.
     * @param widthSpec lays out width based on this measurement spec.
     * @param heightSpec lays out height based on this measurement spec.
     * @param measuredDimension contains the size that this method measured.
     */
    private void measureChild(
            RecyclerView.Recycler recycler, int index, int widthSpec, int heightSpec, int[] measuredDimension) {
        // A child is measured only when index is below the scrap list size. Otherwise
        // measuredDimension keeps the previous child's values, and the loop adds those again.
        if (index < recycler.getScrapList().size()) {
            final View view = recycler.getViewForPosition(index);
            if (view == null) {
                return;
            }

            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // getChildMeasureSpec takes the horizontal padding off the width and the vertical
            // padding off the height before applying the child's layout params.
            int widthMeasureSpec =
                    ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), layoutParams.width);
            int heightMeasureSpec =
                    ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), layoutParams.height);
            view.measure(widthMeasureSpec, heightMeasureSpec);

            // Add the margins to the measured size.
            measuredDimension[0] =
                    view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            measuredDimension[1] =
                    view.getMeasuredHeight() + layoutParams.bottomMargin + layoutParams.topMargin;

            // The view goes back to the recycler once it is measured, so measuring leaves no views
            // held.
            recycler.recycleView(view);
        }
    }
}
