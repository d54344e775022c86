/*
 * Feeds a dialog for picking a download type: each row shows the type string as its label and an
 * icon chosen by getTypeDrawable, with an optional text size per position. Row views are reused,
 * and each row keeps its inflated text size in its tag.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.telbenex.cc.R;

import java.util.List;

public class ChoiceDownloadTypeDialogAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Type keys such as "apk" or "video"; each is shown as its own label and also selects the
	 * row's icon.
	 */
	List<String> items;

	private int selection;

	private int[] textSizes;

	private LayoutInflater inflater;

	public ChoiceDownloadTypeDialogAdapter(Context context,
			List<String> items, int selection) {
		this.context = context;
		this.items = items;
		this.selection = selection;
		inflater = LayoutInflater.from(context);
	}

	public void setTextSizes(int[] textSizes) {
		this.textSizes = textSizes;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.av, null);
			// The label's inflated size in pixels is boxed as a Float in the row's tag, so a
			// reused row carries its own default for the fallback below.
			convertView.setTag(((CheckedTextView) convertView.findViewById(R.id.i5)).getTextSize());
		}

		viewHolder.icon = (ImageView) convertView.findViewById(R.id.i4);
		viewHolder.label = (CheckedTextView) convertView.findViewById(R.id.i5);

		String type = items.get(position);

		if (position != -1 && position < items.size()) {
			viewHolder.label.setText(type);
		}

		if (position != -1 && position < items.size()) {

			Drawable icon = getTypeDrawable(context, type);

			if (icon != null) {
				viewHolder.icon.setImageDrawable(icon);
				viewHolder.icon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's layout space, unlike GONE, so rows without an icon
				// place their label where rows with one do.
				viewHolder.icon.setVisibility(View.INVISIBLE);
			}
		}

		int textSize = getTextSize(position);
		// Non-zero sizes go through setTextSize(float) as sp. Zero falls back to the pixel size
		// saved in the tag, undoing any size a reused row held.
		if (textSize != 0) {
			viewHolder.label.setTextSize(textSize);
		} else {
			viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) convertView.getTag());
		}

		return convertView;
	}

	private int getTextSize(int position) {
		if (textSizes == null || position < 0 || position >= textSizes.length) {
			return 0;
		} else {
			return textSizes[position];
		}
	}

	private class ViewHolder {
		ImageView icon;
		CheckedTextView label;
	}

	/**
	 * Maps a type key to its icon. A null context, an empty key or "all" give null, so no icon is
	 * shown. "doc" and "offline_pages" share one drawable, and any other unlisted key gets a
	 * general fallback drawable. Keys are compared case-sensitively, so "APK" gets the fallback.
	 */
	private Drawable getTypeDrawable(Context context, String type) {
		Drawable d = null;
		if (context == null || TextUtils.isEmpty(type)
				|| type.equals("all")) {
			// no icon
		} else if (type.equals("apk")) {
			d = context.getResources().getDrawable(
					R.drawable.gx);
		} else if (type.equals("audio")) {
			d = context.getResources().getDrawable(
					R.drawable.gz);
		} else if (type.equals("video")) {
			d = context.getResources().getDrawable(
					R.drawable.mu);
		} else if (type.equals("pic")) {
			d = context.getResources().getDrawable(
					R.drawable.h1);
		} else if (type.equals("doc")) {
			d = context.getResources().getDrawable(
					R.drawable.gy);
		} else if (type.equals("zip")) {
			d = context.getResources().getDrawable(
					R.drawable.h2);
		} else if (type.equals("offline_pages")) {
			d = context.getResources().getDrawable(
					R.drawable.gy);
		} else {
			d = context.getResources().getDrawable(
					R.drawable.h0);
		}
		return d;
	}
}
