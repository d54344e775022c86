/*
 * Backs a drag-sortable bookmark list whose rows are either folders or bookmarks, and gives each
 * row a checked flag for editing mode. setBookmarks wraps every bookmark in an unchecked
 * BookmarkItem and refreshes. getView inflates one of two layouts by row type, binds the title,
 * URL and icon, and shows or hides the checkbox area according to bookmarkView.editing. Taps, long
 * presses, checkbox changes and drops are passed back to the owning BookmarkView. Selected and
 * unselected lists are built lazily from the checked flags and discarded on every
 * notifyDataSetChanged.
 */
package com.drarivik.toolkit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.ui.widget.HapticUtils;
import com.drarivik.browser.ui.widget.drag.DragSortListView;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class BookmarkListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragSortListView.DropListener {
    /**
     * Cached split of the items by checked flag, built by splitSelection on demand and null
     * whenever a refresh has happened since.
     */
    List<Bookmark> selectedBookmarks = null;
    List<Bookmark> unselectedBookmarks = null;

    /**
     * Clears and drops both cached selection lists after each refresh, so the next
     * getSelectedBookmarks call rebuilds them from the current flags. The lists are cleared in
     * place, so a list returned earlier by getSelectedBookmarks becomes empty as well.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (this.selectedBookmarks != null) {
            this.selectedBookmarks.clear();
            this.selectedBookmarks = null;
        }
        if (this.unselectedBookmarks != null) {
            this.unselectedBookmarks.clear();
            this.unselectedBookmarks = null;
        }
    }

    /**
     * Pairs a bookmark with its selection flag. The flag lives here rather than on the bookmark,
     * so rebuilding the items resets every selection to false.
     */
    class BookmarkItem {
        public BookmarkItem(Bookmark b, boolean checked) {
            this.bookmark = b;
            this.checked = checked;
        }

        private Bookmark bookmark;
        private boolean checked;
    }

    /**
     * Rows in display order; the index in this vector is both the adapter position and the item
     * id.
     */
    private Vector<BookmarkItem> items = new Vector<BookmarkItem>();
    private BookmarkView bookmarkView;

    public BookmarkListAdapter(BookmarkView view) {
        this.bookmarkView = view;
    }

    public void setBookmarks(final List<Bookmark> bookmarks) {
        rebuildItems(bookmarks);
        notifyDataSetChanged();
    }

    /**
     * Type 0 is a folder row and type 1 is anything else, including a null bookmark. getView
     * switches on the same numbers to pick a layout, and getViewTypeCount must stay at 2 to cover
     * both.
     */
    @Override
    public int getItemViewType(int position) {
        final BookmarkItem item = items.get(position);
        final Bookmark bookmark = item.bookmark;
        final boolean isFolder = bookmark == null ? false : bookmark.isFolder();
        if (isFolder) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items == null ? 0 :  items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Walks every item; for example, three rows flagged true, false, true give 2.
     */
    private int countChecked() {
        int checked = 0;
        for (final BookmarkItem bookmarkItem : items) {
            checked = bookmarkItem.checked ? (checked + 1) : checked;
        }
        return checked;
    }

    /**
     * Installs a fresh listener on each bind, replacing the listener a recycled checkbox held for
     * its previous row, so changes write to the item now shown. The listener stores the flag and
     * reports the new total to the view.
     */
    private void bindCheckBox(CheckBox checkBox, final BookmarkItem item) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.checked = isChecked;
                    final int count = countChecked();
                    bookmarkView.updateSelectionState(count);
            }
        });
    }

    /**
     * Folder rows show only the title; the icon view is still looked up so applyIconMargin can
     * shift it with the editing mode.
     */
    private void bindFolderView(View convertView, BookmarkItem item) {
        final ImageView favicon = (ImageView) convertView.findViewById(R.id.e_);
        final TextView titleView = (TextView) convertView.findViewById(R.id.ea);

        titleView.setText(item.bookmark.title);
        applyIconMargin(favicon);
    }

    /**
     * Falls back to a bundled drawable when the bookmark has no favicon bitmap, so a recycled row
     * never keeps the previous row's icon.
     */
    private void bindBookmarkView(View convertView, BookmarkItem item) {
        final ImageView favicon = (ImageView) convertView.findViewById(R.id.dt);
        final TextView titleView = (TextView) convertView.findViewById(R.id.dv);
        final TextView urlView = (TextView) convertView.findViewById(R.id.e8);

        titleView.setText(item.bookmark.title);
        urlView.setText(item.bookmark.url);
        if (item.bookmark.favicon != null) {
            favicon.setImageBitmap(item.bookmark.favicon);
        } else {
            favicon.setImageResource(R.drawable.ik);
        }

        applyIconMargin(favicon);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BookmarkItem item = items.get(position);
        // A non-null convertView is reused as is; because the list recycles views per type
        // reported by getItemViewType, a folder layout is not bound as a bookmark row.
        switch (getItemViewType(position)) {
        case 0:
            if (convertView == null) {
                convertView = LayoutInflater.from(bookmarkView.getContext()).inflate(R.layout.a_, null);
            }
            bindFolderView(convertView, item);
            break;
        case 1:
            if (convertView == null) {
                convertView = LayoutInflater.from(bookmarkView.getContext()).inflate(R.layout.a9, null);
            }
            bindBookmarkView(convertView, item);
            break;
        default:
            break;
        }

        final RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.eb);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.dh);
        final RelativeLayout checkLayout = (RelativeLayout) convertView.findViewById(R.id.jj);

        // The listener is attached before setChecked below. When the recycled box's state differs,
        // setting it fires this item's listener with the item's own flag, which only re-reports
        // the count; attaching afterwards would let the old listener write into the previous row's
        // item.
        bindCheckBox(checkBox, item);

        // In editing mode the content is made INVISIBLE rather than GONE, so it keeps its space
        // while the checkbox area is shown.
        if (bookmarkView.editing) {
            checkBox.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        if (item.checked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The position is stored as the tag so the one shared onClick handler can tell which row
        // was tapped.
        contentLayout.setTag(position);
        contentLayout.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the content area registers this listener, and its tag holds the position set in
        // getView.
        switch (v.getId()) {
        case R.id.eb:
            final int position = (Integer) v.getTag();
            bookmarkView.onItemTapped(position);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the last item are ignored. In editing mode a tap flips the row's flag and
        // refreshes; otherwise a folder opens in the model, and a bookmark reports its URL and
        // ends the view with it as the result.
        if (position < items.size()) {
            if (bookmarkView.editing) {
                BookmarkItem item = items.get(position);
                item.checked = !item.checked;
                this.notifyDataSetChanged();
            } else {
                BookmarkItem item = items.get(position);
                if (item.bookmark.isFolder()) {
                    bookmarkView.bookmarkModel.openFolder(item.bookmark);
                } else {
                    UrlReport.reportUrl(31, item.bookmark.url);
                    bookmarkView.finishWithResult("_click_", item.bookmark.url);
                }
            }
        }
    }

    /**
     * Always consumes the long press, so no item click follows it; outside editing mode it gives
     * haptic feedback and forwards the position like a content tap.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!bookmarkView.editing) {
            HapticUtils.performHaptic(view);
            bookmarkView.onItemTapped(position);
        }
        return true;
    }

    /**
     * The view moves the stored bookmark first, then the local row is moved the same way so the
     * positions stay aligned. Removing and then inserting at to leaves the row at index to: with
     * rows A,B,C,D, drop(0,2) removes A to give B,C,D and inserts it to give B,C,A,D.
     */
    @Override
    public void drop(int from, int to, int fromOffset, int toOffset) {
        bookmarkView.moveBookmark(from, to, fromOffset, toOffset);
        BookmarkItem item = items.get(from);
        items.remove(from);
        items.add(to, item);
        notifyDataSetChanged();
    }

    /**
     * Assumes the icon's parent is a RelativeLayout. The left margin comes from one of two
     * dimension resources depending on editing mode, and setLayoutParams applies the change.
     */
    private void applyIconMargin(View v) {
        if (bookmarkView.editing) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = bookmarkView.getContext().getResources().getDimensionPixelSize(R.dimen.ac);;
            v.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = bookmarkView.getContext().getResources().getDimensionPixelSize(R.dimen.ad);;
            v.setLayoutParams(params);
        }
    }

    /**
     * A null list leaves the adapter empty, and every new item starts unchecked.
     */
    private void rebuildItems(final List<Bookmark> bookmarks) {
        this.items.clear();
        if (bookmarks != null) {
            for (final Bookmark b : bookmarks) {
                BookmarkItem bookmarkItem = new BookmarkItem(b, false);
                items.add(bookmarkItem);
            }
        }
    }

    /**
     * Partitions the items in display order; each item lands in exactly one list, so the two sizes
     * add up to getCount.
     */
    private void splitSelection() {
        selectedBookmarks = new ArrayList<Bookmark>();
        unselectedBookmarks = new ArrayList<Bookmark>();

        for (BookmarkItem item : items) {
            if (item.checked) {
                selectedBookmarks.add(item.bookmark);
            } else {
                unselectedBookmarks.add(item.bookmark);
            }
        }
    }

    /**
     * Counts the flags in the same way as countChecked, for callers in the package.
     */
    int getCheckedCount() {
        int checked = 0;
        for (final BookmarkItem item : items) {
            checked = item.checked ? (checked + 1) : checked;
        }
        return checked;
    }

    /**
     * Returns the cached list, building both lists first if a refresh has discarded them.
     */
    List<Bookmark> getSelectedBookmarks() {
        if (selectedBookmarks == null) {
            splitSelection();
        }
        return selectedBookmarks;
    }

    /**
     * Sets every flag to the argument and refreshes, which rebinds the visible checkboxes to the
     * new flags.
     */
    public void setAllChecked(boolean toggle) {
        for (final BookmarkItem item : items) {
            if (toggle) {
                item.checked = true;
            } else {
                item.checked = false;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Leaving editing mode clears every selection; entering it keeps the current flags.
     */
    public void onSelectionModeChanged(final boolean editing) {
        if (!editing) {
           setAllChecked(false);
        }
    }
}
