package com.drarivik.browser.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows footer views as full-width rows under its items. The last item row is
 * filled up with hidden cells; each footer row is one full-width cell and empty ones beside it.
 * setHeaderEnable and setFooterEnable decide whether those rows count as clickable items.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> footerViews = new ArrayList<View>();
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;
    private int numColumns;
    private FooterAdapter footerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
        setClipChildren(false);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public void setHeaderEnable(boolean enabled) {
        headerEnabled = enabled;
    }

    public void setFooterEnable(boolean enabled) {
        footerEnabled = enabled;
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = Math.max(1, numColumns);
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (footerAdapter != null) {
            footerAdapter.release();
        }
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter wrapped;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        private int paddedItemCount() {
            int count = wrapped.getCount();
            return (count + numColumns - 1) / numColumns * numColumns;
        }

        @Override
        public int getCount() {
            return paddedItemCount() + footerViews.size() * numColumns;
        }

        @Override
        public Object getItem(int position) {
            return position < wrapped.getCount() ? wrapped.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < wrapped.getCount()) {
                return wrapped.isEnabled(position);
            }
            if (position < paddedItemCount()) {
                return false;
            }
            return footerEnabled && (position - paddedItemCount()) % numColumns == 0;
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < wrapped.getCount()) {
                return wrapped.getItemViewType(position);
            }
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = wrapped.getCount();
            if (position < count) {
                return wrapped.getView(position, convertView, parent);
            }
            int padded = paddedItemCount();
            if (position < padded) {
                // Fills the last item row with an invisible copy of an item, so the row keeps
                // its height.
                View filler = wrapped.getView(count - 1, null, parent);
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            int footerIndex = (position - padded) / numColumns;
            View footer = footerViews.get(footerIndex);
            if ((position - padded) % numColumns == 0) {
                ViewGroup oldParent = (ViewGroup) footer.getParent();
                if (oldParent instanceof FullWidthLayout) {
                    return oldParent;
                }
                if (oldParent != null) {
                    oldParent.removeView(footer);
                }
                FullWidthLayout holder = new FullWidthLayout(getContext());
                holder.addView(footer);
                return holder;
            }
            return new PlaceholderView(getContext(), footer);
        }
    }

    /**
     * Takes the grid's whole inner width whatever cell width it is given.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell beside a footer, as high as the footer.
     */
    private static class PlaceholderView extends View {
        private final View footer;

        PlaceholderView(Context context, View footer) {
            super(context);
            this.footer = footer;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), footer.getMeasuredHeight());
        }
    }
}
