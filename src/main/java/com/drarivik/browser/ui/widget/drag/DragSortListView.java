package com.drarivik.browser.ui.widget.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose items can be dragged to a new place while dragging is enabled: a vertical move
 * beyond the touch slop lifts the touched item as a floating copy, and releasing it reports the
 * move to the DropListener.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        /**
         * The item at from now belongs at to; fromOffset and toOffset are the items just before
         * and after it there, or -1 at either end.
         */
        void drop(int from, int to, int fromOffset, int toOffset);
    }

    /** Makes, moves and disposes of the view shown while an item is dragged. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = false;
    private final int touchSlop;

    private View floatView;
    private int dragFrom = -1;
    private int downX;
    private int downY;
    private int touchOffsetY;
    private int floatTop;
    private final Point floatPosition = new Point();
    private final Point touchPosition = new Point();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatViewManager = new ListItemFloatViewManager(this);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            stopDrag();
        }
    }

    private int itemCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (floatView == null && Math.abs(ev.getY() - downY) > touchSlop
                            && startDrag(downX, downY)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            if (dragEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getY() - downY) > touchSlop) {
                startDrag(downX, downY);
            }
            if (floatView == null) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                drop((int) ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y) - getHeaderViewsCount();
        if (position < 0 || position >= itemCount()) {
            return false;
        }
        View item = getChildAt(getHeaderViewsCount() + position - getFirstVisiblePosition());
        View view = floatViewManager.onCreateFloatView(position);
        if (item == null || view == null) {
            return false;
        }
        view.measure(MeasureSpec.makeMeasureSpec(item.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(item.getHeight(), MeasureSpec.EXACTLY));
        view.layout(0, 0, item.getWidth(), item.getHeight());
        floatView = view;
        dragFrom = position;
        touchOffsetY = y - item.getTop();
        floatTop = item.getTop();
        item.setVisibility(View.INVISIBLE);
        // The list must not act on the gesture that now moves the item.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        invalidate();
        return true;
    }

    private void moveFloat(int x, int y) {
        floatTop = Math.max(0, Math.min(getHeight() - floatView.getHeight(), y - touchOffsetY));
        floatPosition.set(0, floatTop);
        touchPosition.set(x, y);
        floatViewManager.onDragFloatView(floatView, floatPosition, touchPosition);
        invalidate();
    }

    private void drop(int y) {
        int from = dragFrom;
        int center = floatTop + floatView.getHeight() / 2;
        int to = positionAtY(center) - getHeaderViewsCount();
        if (to < 0 || to >= itemCount()) {
            to = y < getHeight() / 2 ? 0 : itemCount() - 1;
        }
        stopDrag();
        if (from >= 0 && to >= 0 && to != from && dropListener != null) {
            dropListener.drop(from, to, to - 1, to + 1 < itemCount() ? to + 1 : -1);
        }
    }

    private int positionAtY(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom() + getDividerHeight()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    private void stopDrag() {
        if (floatView != null) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
            View view = floatView;
            floatView = null;
            floatViewManager.onDestroyFloatView(view);
        }
        dragFrom = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
