/*
 * Supplies a flat list of bookmark rows. Each row shows a title, and its icon is pushed right by
 * one indent step for every ancestor in the bookmark's parent chain. The indent width is read
 * once, at construction. setBookmarks swaps in a new backing list and triggers a redraw, and a
 * null list shows as empty.
 */
package com.drarivik.toolkit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.model.IBookmark.Bookmark;
import com.telbenex.cc.R;

import java.util.List;

class BookmarkAdapter extends BaseAdapter {
    private Context context;
    private List<Bookmark> bookmarks;
    private int indentWidth;

    public BookmarkAdapter(Context c, List<Bookmark> bookmarks) {
        context = c;
        this.bookmarks = bookmarks;
        // Pixel width of one indent level, which getView multiplies by the bookmark's depth.
        indentWidth = context.getResources().getDimensionPixelSize(R.dimen.ae);
    }

    @Override
    public int getCount() {
        return bookmarks == null ? 0 : bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return bookmarks == null ? null : bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ImageView icon = null;
        TextView title = null;
        if (ret == null) {
            // A row is inflated only when no recycled view is offered; its children are rebound
            // below on every call.
            ret = LayoutInflater.from(context).inflate(R.layout.a7, null);
        }

        icon = (ImageView) ret.findViewById(R.id.e6);
        title = (TextView) ret.findViewById(R.id.e7);

        Bookmark b = bookmarks.get(position);
        title.setText(b.title);
        int depth = getDepth(b);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // Set on every bind so a recycled row never keeps a previous bookmark's indent; for
        // example, depth 2 with a 16 px indent gives a 32 px margin.
        params.leftMargin = depth * indentWidth;
        icon.setLayoutParams(params);

        return ret;
    }

    /**
     * Counts ancestors by following parent links until one is null, so a bookmark whose parent has
     * no parent returns 1; the chain must end in a null parent.
     */
    private int getDepth(Bookmark b) {
        if (b.parent != null) {
            return 1 + getDepth(b.parent);
        }

        return 0;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }
}
