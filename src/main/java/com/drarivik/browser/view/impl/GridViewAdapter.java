/*
 * Adapter over a list of grid entries. Each Item holds either an icon resource id or a bitmap,
 * plus a key, a title, a type and small counters. Items are looked up by position and their ids
 * are positions. A null list counts as empty, and lookups past the end return null. A shared add
 * entry is built once statically with order 1.
 */
package com.drarivik.browser.view.impl;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbenex.cc.R;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter{
    
    private static final Item ADD_ITEM = new Item(R.drawable.oe, "add", "Add");
    static
    {
        ADD_ITEM.order = 1;
    }
    private ArrayList<Item> items;
    
    public static class Item {
        
        public static enum ItemType{
            Default,
            User,
            History,
            Fixed,
            Empty
        }
        
        public int iconRes = -1;
        public Bitmap icon;
        public String key;
        public String title;
        public ItemType type;
        public int order = 0;
        public int badge = 0;
        public int count = 0;
        public boolean checked = false;

        /**
         * Delegates to copy rather than Object.clone, so Item needs no Cloneable.
         */
        @Override
        public Object clone(){
            return this.copy();
        }
        
        /**
         * New items always start as Default type; the passed resource id replaces the -1 field
         * default.
         */
        public Item(
            int resId,
            String key,
            String title){
            
            iconRes = resId;
            this.key = key;
            this.title = title;
            this.type = ItemType.Default;
        }
        
        public String toString()
        {
            return this.title + ":" + this.key;
        }
        
        /**
         * Copies field by field; the icon Bitmap is shared by reference, not duplicated.
         */
        public Item copy()
        {
            Item result = new Item(this.iconRes, this.key, this.title);
            result.icon = icon;
            result.type = type;
            result.order = order;
            result.badge = badge;
            result.count = count;
            result.checked = checked;
            return result;
        }
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
    
    public Item getItemAt(int position)
    {
        // Positions at or past the list size return null instead of throwing.
        return items != null && items.size() > position ? items.get(position) : null;
    }
}
