/*
 * Backs a list of share targets. Each row is inflated from the layout id the caller passes in and
 * shows a ShareItem's summary, text color and icon. The row's tag holds a ShareViewHolder, so
 * recycled rows skip the findViewById lookups. A null item list counts as empty.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.cc.R;

import java.util.List;

class ShareAdapter extends BaseAdapter {

    List<ShareItem> items;
    private LayoutInflater inflater;
    int layoutId = 0;

    public ShareAdapter(Context context, List<ShareItem> datas, int layoutId) {
        inflater = LayoutInflater.from(context);
        items = datas;
        this.layoutId = layoutId;
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }

    }

    public Object getItem(int position) {
        if (items != null) {
            // List.get throws IndexOutOfBoundsException for a position outside the list.
            return items.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's label and icon views, attached to the row as its tag.
     */
    static class ShareViewHolder {
        TextView label;
        ImageView icon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ShareViewHolder holder;
        if (convertView == null) {
            // A new row gets its child views looked up once and stored in the holder, so later
            // recycled calls only rebind data.
            view = inflater.inflate(layoutId, null);
            holder = new ShareViewHolder();
            holder.label = (TextView) view.findViewById(R.id.z8);
            holder.icon = (ImageView) view.findViewById(R.id.mz);
            view.setTag(holder);
        } else {
            view = convertView;
            // The tag is a ShareViewHolder only because every row this adapter creates sets one
            // before it is returned.
            holder = (ShareViewHolder) view.getTag();
        }

        if (items != null) {
            holder.label.setText(items.get(position).summary);
            holder.label.setTextColor(items.get(position).textColor);
            holder.icon.setImageDrawable(items.get(position).icon);
        }
        return view;
    }

}
