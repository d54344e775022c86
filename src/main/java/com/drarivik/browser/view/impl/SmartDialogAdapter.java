/*
 * Feeds a dialog list of single-line CheckedTextView choices from a CharSequence array, one row
 * per entry. Each row can take its own text size from an optional int array indexed by position. A
 * row without a size falls back to the size the layout gave the label when the row was first
 * inflated.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.telbenex.cc.R;

public class SmartDialogAdapter extends BaseAdapter {

    private int selectedIndex;

    private LayoutInflater inflater;
    private CharSequence[] items;
    private Context context;
    /**
     * Optional per-position sizes passed to setTextSize(float), which uses scaled pixels. A 0
     * entry, or no entry for a position, means the layout's own size.
     */
    private int[] textSizes;

    private class ItemViewHolder {
        private CheckedTextView label;
        private float defaultTextSize;
    }

    public SmartDialogAdapter(Context context, CharSequence[] items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        inflater = LayoutInflater.from(this.context);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setTextSizes(int[] textSizes) {
        this.textSizes = textSizes;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing. Negative positions are not checked
        // here.
        if (position >= getCount())
            return null;
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View retView;
        if (convertView == null) {
            retView = inflater.inflate(R.layout.aw, null);
            holder = new ItemViewHolder();
            holder.label = (CheckedTextView) retView.findViewById(R.id.hv);
            // Taken once per inflated row, in pixels, before any override is applied, so a
            // recycled row can get back its original size.
            holder.defaultTextSize = holder.label.getTextSize();
            retView.setTag(holder);
        } else {
            retView = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }

        // A null entry leaves the label's text unchanged, so a recycled row keeps its previous
        // text.
        if (position != -1 && position < items.length && items[position] != null) {
            holder.label.setText(items[position]);
        }

        // With textSizes {14, 0, 18}, position 0 uses 14 sp, position 1 goes back to the stored
        // pixel size, and position 3 is past the array so it also uses the stored size.
        int textSize = textSizeAt(position);
        if (textSize != 0) {
            holder.label.setTextSize(textSize);
        } else {
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        }

        return retView;
    }

    /**
     * Returns 0, meaning no override, when no array was set or the index is outside it.
     */
    private int textSizeAt(int index) {
        if (textSizes == null) {
            return 0;
        }
        if (index < 0 || index >= textSizes.length) {
            return 0;
        }
        return textSizes[index];
    }
}
