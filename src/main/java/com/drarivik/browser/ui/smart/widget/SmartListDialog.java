/*
 * A centred dialog with a dimmed background that lists string-resource ids as single-choice rows.
 * The constructor sets up the window (dim 0.6, centre gravity). setItems must be called to install
 * the content view, the adapter and the click listener. It also fixes the width and adds a
 * zero-size helper view that dismisses the dialog when the orientation changes. setDimmed fades
 * only the row whose id is R.string.c7, to alpha 0.4. getView reads the flag, so it has to be set
 * before the rows are bound.
 */
package com.drarivik.browser.ui.smart.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.utils.CommonUtils;
import com.telbenex.cc.R;

public class SmartListDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private boolean dimmed = false;
	private int orientation;

	public SmartListDialog(Context context){
		super(context, R.style.ab);
		this.context = context;
		// The orientation at construction time is what the helper view later compares against.
		orientation = context.getResources().getConfiguration().orientation;
		inflater = getLayoutInflater();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.6f;
		params.gravity = Gravity.CENTER;

		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		CommonUtils.applyMeizuSystemUiFix(getWindow().getDecorView());
	}

	public void setDimmed(boolean b){
		dimmed = b;
	}

	public SmartListDialog setItems(Integer[] itemIds, AdapterView.OnItemClickListener listener){
		// Each call replaces any earlier content, list and helper view.
		setContentView(R.layout.ax);

		DialogItemAdapter adapter = new DialogItemAdapter(itemIds);
		listView = (ListView)findViewById(R.id.hu);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		// The width is replaced only when it is negative, that is MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2); a width already set in pixels is kept.
		if(windowParams.width < 0){
			// Width: the shorter screen side minus 20dp.
			float density = getContext().getResources().getDisplayMetrics().density;
			int width = getContext().getResources().getDisplayMetrics().widthPixels;
			int height = getContext().getResources().getDisplayMetrics().heightPixels;
			int screenWidth = width <= height ? width : height;

			// Example: a 1080×1920 screen at density 3 gives 360 dp − 20 = 340 dp, then 340 × 3 +
			// 0.5 = 1020.5, which truncates to 1020 px.
			windowParams.width = (int)((screenWidth / density - 20) * density + 0.5f);

			getWindow().setAttributes(windowParams);
		}

		// Invisible helper view that dismisses the dialog when the orientation changes.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0, Gravity.CENTER);
		((ViewGroup)listView.getParent()).addView(new View(context){
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
				// A rotation dismisses the dialog instead of leaving it laid out with the old
				// width.
				if(newConfig.orientation != orientation) {
					SmartListDialog.this.dismiss();
				}
			}
		}, params);
		return this;
	}

	private class DialogItemAdapter extends BaseAdapter{

		private Integer[] items;

		public DialogItemAdapter(Integer[] items){
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null array produces an empty list.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				convertView = inflater.inflate(R.layout.bc, null);
			}

			TextView titleView = (TextView)convertView.findViewById(R.id.i9);

			// Each entry is unboxed to a string resource id, so a null entry throws here.
			int id = items[position];
			String title = context.getResources().getString(id);
			if(dimmed && id == R.string.c7){
				titleView.setAlpha(0.4f);
			}else{
				titleView.setAlpha(1f);
			}
			titleView.setText(title);

			// The resource id is stored under key z3 so that a click listener can read which item
			// a row represents.
			convertView.setTag(R.id.z3, id);

			return convertView;
		}

	}

}
