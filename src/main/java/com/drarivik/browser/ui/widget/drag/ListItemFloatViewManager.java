/*
 * Gives DragSortListView a floating view that is a bitmap snapshot of the row being dragged.
 * onCreateFloatView copies the visible row into floatBitmap and shows it in an ImageView that is
 * reused across drags. onDestroyFloatView releases that bitmap, so it must follow a create call
 * that returned a view.
 */
package com.drarivik.browser.ui.widget.drag;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * An implementation of DragSortListView.FloatViewManager making the floating
 * View just a view of the list item being dragged.
 */
public class ListItemFloatViewManager implements DragSortListView.FloatViewManager {

	private ImageView floatView;
	private int backgroundColor = Color.WHITE;
	private ListView listView;

	private Bitmap floatBitmap;

	public ListItemFloatViewManager(ListView lv) {
		listView = lv;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	@Override
	public View onCreateFloatView(int position) {
		// Converts the adapter position into an index among the visible children: with 2 headers,
		// position 5 and first visible position 3, child 4 is used; a row that is off screen gives
		// null.
		View v = listView.getChildAt(listView.getHeaderViewsCount() + position
				- listView.getFirstVisiblePosition());

		if (v == null) {
			return null;
		}

		// Clears the pressed state so the snapshot does not show the touch highlight.
		v.setPressed(false);

		// Create a copy of the drawing cache
		v.setDrawingCacheEnabled(true);
		// The cache is copied here because disabling the drawing cache on the next line discards
		// it.
		floatBitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);

		if (floatView == null) {
			floatView = new ImageView(listView.getContext());
		}
		floatView.setBackgroundColor(backgroundColor);
		floatView.setPadding(0, 0, 0, 0);
		floatView.setImageBitmap(floatBitmap);
		floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v
				.getHeight()));

		return floatView;
	}

	/**
	 * This does nothing
	 */
	@Override
	public void onDragFloatView(View floatView, Point position, Point touch) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
		floatBitmap.recycle();
		floatBitmap = null;
	}
}
