/*
 * Lists every entry of the special_thanks string array, one row each, and sets the activity title.
 * Each row's text is styled so the part before the first opening parenthesis is bold and black,
 * while the rest keeps the row layout's style.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenex.cc.R;

public class SpecialThanksSettingView extends ToolkitContentView {

	private ListView listView;

	public SpecialThanksSettingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public SpecialThanksSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SpecialThanksSettingView(Context context) {
		super(context);

	}

	@Override
	public void setTitle(Activity activity) {
		activity.setTitle(R.string.th);

	}

	@Override
	public void setUp() {

		listView = (ListView) findViewById(R.id.y1);
		Resources res = mContext.getResources();
		String[] thxArray = res.getStringArray(R.array.special_thanks);

		// The adapter holds the array as loaded; getCount gives 0 when it is null, so no rows are
		// requested then.
		ThanksAdapter adapter = new ThanksAdapter(thxArray);
		listView.setAdapter(adapter);

	}

	private class ThanksAdapter extends BaseAdapter {

		private String mArray[] = null;

		public ThanksAdapter(String array[]) {
			mArray = array;
		}

		@Override
		public int getCount() {
			return mArray == null ? 0 : mArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mArray == null ? null : mArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			// A recycled row is reused; a new row is inflated from layout go only when none is
			// passed in.
			View view = convertView;
			if (view == null) {
				LayoutInflater inf = LayoutInflater.from(context);
				view = inf.inflate(R.layout.go, null);
			}

			TextView textView = (TextView) view.findViewById(R.id.y0);
			String name = getItem(position).toString();
			// idx is where the styled part ends. For "Name (role)" it is 5, so "Name " with its
			// trailing space is styled; with no parenthesis the whole text is styled, and a
			// leading parenthesis gives an empty span.
			int idx;
			if (name.contains("(")) {
				idx = name.indexOf("(");
			} else {
				idx = name.length();
			}

			// 括号前的名字加粗并显示为黑色
			StyleSpan iss = new StyleSpan(Typeface.BOLD);
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
			SpannableStringBuilder styledName = new SpannableStringBuilder(name);
			// Both spans cover the same range, from 0 up to idx.
			styledName.setSpan(fcs, 0, idx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			styledName.setSpan(iss, 0, idx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textView.setText(styledName);

			return view;
		}
	}
}
