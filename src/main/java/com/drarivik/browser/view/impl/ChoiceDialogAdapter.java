/*
 * Feeds a single-choice dialog of search engines: each row shows the engine's short name and icon,
 * with an optional text size per position. A row is inflated only when no view is offered for
 * reuse; otherwise the offered view is refilled in place.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.home.view.AsyncImageView;
import com.telbenex.cc.R;

import java.util.List;

public class ChoiceDialogAdapter extends BaseAdapter {

	/**
	 * Package-visible and held by reference; getCount and getItem treat null as an empty list.
	 */
	List<SearchEngine> items;

	private int selection;

	private int[] textSizes;

	private LayoutInflater inflater;

	private float defaultTextSize;

	public ChoiceDialogAdapter(Context context, List<SearchEngine> items,
			int selection) {
		this.items = items;
		this.selection = selection;
		inflater = LayoutInflater.from(context);
	}

	public void setSelection(int selection) {
		this.selection = selection;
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
			convertView = inflater.inflate(R.layout.ay, null);
			// This is the label's size as inflated, in pixels; one field holds it for the whole
			// adapter, and it is used whenever no explicit size is set for a position.
			defaultTextSize = ((CheckedTextView) convertView.findViewById(R.id.ic)).getTextSize();
		}

		viewHolder.icon = (AsyncImageView) convertView.findViewById(R.id.id);
		viewHolder.label = (CheckedTextView) convertView.findViewById(R.id.ic);

		SearchEngine engine = items.get(position);

		if (position != -1 && position < items.size()) {
			viewHolder.label.setText(engine.getShortName());
		}

		if (position != -1 && position < items.size()) {
		    String favicon = engine.getShortName();
		    // A stored large icon takes priority; otherwise the short name is passed to
		    // AsyncImageView.setImageURL together with a fallback drawable.
		    Bitmap icon = engine.getLargeIcon();
           if (icon != null) {
                viewHolder.icon.setImageBitmap(icon);
            } else {
                viewHolder.icon.setImageURL(favicon, R.drawable.jk);
            }
		}

		int textSize = getTextSize(position);
		// A non-zero entry goes through setTextSize(float), which reads it as sp. Zero means no
		// override, and the pixel default is restored so a reused row does not keep another
		// position's size.
		if (textSize != 0) {
			viewHolder.label.setTextSize(textSize);
		} else {
			viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		}

		return convertView;
	}

	/**
	 * Returns 0 when there is no array or the index falls outside it, for example position 5 with
	 * a 3-entry array.
	 */
	private int getTextSize(int position) {
		if (textSizes == null || position < 0 || position >= textSizes.length) {
			return 0;
		} else {
			return textSizes[position];
		}
	}

	private class ViewHolder {
		AsyncImageView icon;
		CheckedTextView label;
	}
}
