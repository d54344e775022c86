package com.drarivik.browser.ui.widget.drag;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragSortListViewTest {

    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void anItemDroppedOnItsOwnPlaceStaysThere() {
        Context context = RuntimeEnvironment.getApplication();
        DragSortListView list = new DragSortListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c", "d"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 800);
        final int[] moved = {-1, -1};
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to, int fromOffset, int toOffset) {
                moved[0] = from;
                moved[1] = to;
            }
        });
        list.setDragEnabled(true);

        // the third item is lifted just past the touch slop and let go over its own slot
        View item = list.getChildAt(2);
        int y = item.getTop() + item.getHeight() / 2;
        int released = y + ViewConfiguration.get(context).getScaledTouchSlop() + 1;
        touch(list, MotionEvent.ACTION_DOWN, y);
        touch(list, MotionEvent.ACTION_MOVE, released);
        touch(list, MotionEvent.ACTION_UP, released);

        assertEquals(-1, moved[0]);
    }
}
