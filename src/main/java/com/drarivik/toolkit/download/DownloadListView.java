/*
 * An expandable list that draws a pinned header over its rows for the group of the first visible
 * row. The adapter must also implement HeaderAdapter, since setAdapter casts it. onMeasure sizes
 * the header, and both onLayout and every scroll call updateHeader. That method asks the adapter
 * for a state (0 hidden, 1 shown, 2 pushed up), binds the header with an alpha and positions it.
 * dispatchDraw then paints it over the children. Touches on a shown header are absorbed, and a tap
 * released on it in state 1 collapses that group.
 */
package com.drarivik.toolkit.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class DownloadListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /** header view**/
    private View headerView;

    /** header view宽度**/
    private int headerWidth;

    /** header view高度**/
    private int headerHeight;

    /** 是否显示header**/
    private boolean headerVisible = false;

    /** header状态**/
    private int headerState;

    /**
     * The same object as the list adapter, cast in setAdapter; it supplies the header state and
     * binds the header content.
     */
    private HeaderAdapter headerAdapter;

    private AdapterView.OnItemLongClickListener childLongClickListener;

    @SuppressWarnings("javadoc")
    public DownloadListView(final Context context) {
        super(context);

        // Each constructor registers the list itself as its scroll listener so that onScroll
        // drives updateHeader. Another setOnScrollListener call would replace it, since an
        // AbsListView keeps only one.
        registerScrollListener();
    }

    @SuppressWarnings("javadoc")
    public DownloadListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        registerScrollListener();
    }

    @SuppressWarnings("javadoc")
    public DownloadListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        registerScrollListener();
    }

    /**
     * 设置header
     * 
     * @param view
     */
    public void setHeaderView(final View view) {
        headerView = view;

        if (headerView != null) {
            setFadingEdgeLength(0);
        }

        // Forces a new measure and layout pass so that onMeasure records the new header's size.
        requestLayout();
    }

    /**
     * 设置adapter
     * 
     * @param adapter
     */
    public void setAdapter(final BaseExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        // Throws ClassCastException when the adapter does not implement HeaderAdapter.
        headerAdapter = (HeaderAdapter) adapter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            // Measured with the list's own specs; the stored width and height bound every later
            // header measure and layout.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);

            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // Unpacks the first visible flat row into group and child; the child is -1 when that row
        // is a group row.
        final long pos = getExpandableListPosition(getFirstVisiblePosition());

        final int groupPos = getPackedPositionGroup(pos);
        final int childPos = getPackedPositionChild(pos);

        headerAdapter.getHeaderState(groupPos, childPos);

        // The header is placed at the top first, and updateHeader may then move it for state 2.
        headerView.layout(0, 0, headerWidth, headerHeight);

        updateHeader(groupPos, childPos);
    }

    /*
     * 更新group
     */
    public void updateHeader(final int firstVisibleGroupPos, final int firstVisibleChildPos) {
        // With no header, no adapter or zero groups nothing changes, and headerVisible keeps its
        // last value.
        if (headerView != null && headerAdapter != null && ((ExpandableListAdapter) headerAdapter).getGroupCount() != 0) {
            headerState = headerAdapter.getHeaderState(firstVisibleGroupPos, firstVisibleChildPos);

            switch (headerState) {
            // header hidden
            case 0:
                headerVisible = false;
                break;

            // header shown at the top
            case 1:
                // State 1 binds at full alpha 255 and pins the header at the top.
                headerAdapter.bindHeaderView(headerView, firstVisibleGroupPos, firstVisibleChildPos, 255);

                headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST));

                headerView.layout(0, 0, headerWidth, headerHeight);
                headerVisible = true;
                break;

            // header pushed up by the next group
            case 2:
                // State 2 slides the header up by how far the first row's bottom is above the
                // header's height. For example, height 60 and bottom 45 give headerTop -15 and
                // alpha (60 - 15) * 255 / 60 = 191, using integer division. A bottom at or below
                // the height keeps the header at top 0 with alpha 255.
                final View c = getChildAt(0);
                if (c != null) {
                    int headerTop;
                    final int bottom = c.getBottom();
                    final int height = headerView.getHeight();
                    int alpha = 255;
                    if (bottom < height) {
                        headerTop = bottom - height;
                        alpha = (height + headerTop) * 255 / height;
                    } else {
                        headerTop = 0;
                    }

                    headerAdapter.bindHeaderView(headerView, firstVisibleGroupPos, firstVisibleChildPos, alpha);
                    // The header is laid out again only when its top actually moved, so repeated
                    // scroll callbacks at the same offset skip that work.
                    if (headerView.getTop() != headerTop) {
                        headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST));

                        headerView.layout(0, headerTop, headerWidth, headerTop + headerHeight);
                    }
                    headerVisible = true;
                }
                break;
            default:
                break;
            }
        }
    }

    public void setChildLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        childLongClickListener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AdapterView#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        if (headerVisible) {
            // Drawn after the rows so that the header covers them, using the same drawing time as
            // the children.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    private void registerScrollListener() {
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Uses the same group/child unpacking as onLayout, but starts from the scroll callback's
        // first visible item.
        final long pos = getExpandableListPosition(firstVisibleItem);

        final int groupPos = getPackedPositionGroup(pos);
        final int childPos = getPackedPositionChild(pos);

        updateHeader(groupPos, childPos);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // A down on a shown header in state 1 is intercepted, so the gesture goes to this view's
        // onTouchEvent instead of the rows underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && headerVisible) {
            final Rect headerRect = new Rect();
            headerView.getDrawingRect(headerRect);

            if (headerRect.contains((int) ev.getX(), (int) ev.getY())) {
                if (1 == headerState) {
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        try {
            if (headerVisible) {
                final Rect headerRect = new Rect();
                headerView.getDrawingRect(headerRect);

                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down inside a visible header is consumed in any state, so that the
                    // matching up is delivered here.
                    if (headerRect.contains((int) ev.getX(), (int) ev.getY())) {
                        return true;
                    }
                    break;

                // Touch up detected
                case MotionEvent.ACTION_UP:
                    // The header belongs to the first visible row's group. A release inside the
                    // header in state 1 collapses that group if it is expanded, and consumes the
                    // event either way.
                    final long pos = getExpandableListPosition(getFirstVisiblePosition());
                    final int groupPos = getPackedPositionGroup(pos);

                    if (headerRect.contains((int) ev.getX(), (int) ev.getY())) {
                        if (1 == headerState) {
                            if (isGroupExpanded(groupPos)) {
                                collapseGroup(groupPos);
                            }

                            return true;
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            return super.onTouchEvent(ev);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Queried on each layout and scroll for the first visible group and child, where the child is
     * -1 on a group row. bindHeaderView receives an alpha from 0 to 255.
     */
    public interface HeaderAdapter {
        /**
         * Returns the header state: 0 hidden, 1 shown, 2 pushed up.
         */
        int getHeaderState(int groupPos, int childPos);

        /**
         * Binds the header view to the given position with the given alpha.
         */
        void bindHeaderView(View header, int groupPos, int childPos, int alpha);
    }
}
