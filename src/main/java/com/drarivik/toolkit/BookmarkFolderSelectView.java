/*
 * Lets the user pick a bookmark folder, either as the move target or as the parent for the
 * bookmark being edited. loadBookmarkData reads the node in question and the folders to exclude
 * from the bookmark store's extras. setUp then builds the list, registers the tree listener and
 * asks the manager for the folder tree under a new labelled folder. The listener flattens the tree
 * depth-first into folders; a click writes the chosen folder back into the store's extras, flags a
 * result on the activity's intent and goes back. The listener is removed on pause and on removal.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.IBookmark.BookmarkActionAdapter;
import com.drarivik.browser.model.IBookmark.IBookmarkActionListener;
import com.drarivik.browser.model.impl.BookmarkManager;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFolderSelectView extends ToolkitContentView implements AdapterView.OnItemClickListener {

    private List<Bookmark> folders;
    private ListView listView;
    private BookmarkAdapter folderAdapter;
    private boolean bookmarkMoveMode; // 书签移动模式，true-移动模式
    private List<Bookmark> excludedFolders;

    public BookmarkFolderSelectView(Context context) {
        super(context);
    }

    public BookmarkFolderSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkFolderSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.cc);

    }

    private BookmarkManager bookmarkModel;

    @Override
    public void setUp() {
        loadBookmarkData();
        // A missing bookmark_operator extra reads as -1, so only an explicit 3 turns on move mode.
        int bookmarkOperation = ((Activity)getContext()).getIntent()
                .getIntExtra("bookmark_operator",
                        -1);
        bookmarkMoveMode = (3 == bookmarkOperation);

        folderAdapter = new BookmarkAdapter(getContext(), folders);
        listView = (ListView)findViewById(R.id.e5);
        listView.setAdapter(folderAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        // folders starts empty and is filled only by onFolderTreeLoaded, so the listener is
        // registered (via onResume) before the new-folder entry is added.
        onResume();

        // add a new folder item
        bookmarkModel.loadFolderTree(Bookmark.createFolder(getResources().getString(R.string.cb)));
    }

    @Override
    public void onPause() {
        bookmarkModel.removeListener(bookmarkListener);
    }

    @Override
    public void onRemoved() {
        bookmarkModel.removeListener(bookmarkListener);
    }

    @Override
    public void onResume() {
        bookmarkModel.addListener(bookmarkListener);
    }

    /**
     * Each call appends to folders without clearing it, then hands the whole list to the adapter.
     */
    private IBookmarkActionListener bookmarkListener = new BookmarkActionAdapter() {
        @Override
        public void onFolderTreeLoaded(Bookmark bookmark) {
            if (bookmark.isFolder()) {
                folders.add(bookmark);
            }
            addDescendants(bookmark);
            folderAdapter.setBookmarks(folders);
        }

        // Pre-order walk: each child is added before its own children. An excluded child is
        // skipped together with its whole subtree, since the recursion is never entered; for root
        // R with children A (holding A1) and B, with A excluded, folders becomes R, B.
        private void addDescendants(Bookmark bookmark) {
            List<Bookmark> descendants = bookmark.children;
            if (descendants != null && descendants.size() > 0) {
                for (Bookmark descendant : descendants) {
                    if (excludedFolders != null && excludedFolders.contains(descendant))
                        continue;// 被选中将被移动或者删除的文件夹不可以再移动到别处.

                    folders.add(descendant);
                    addDescendants(descendant);
                }
            }
        }
    };

    private void loadBookmarkData() {
        bookmarkModel = new BookmarkManager();
        folders = new ArrayList<Bookmark>();
        Bookmark bookmark = (Bookmark)bookmarkModel.getBookmarkStore().getExtra(
                "bookmark_node");
        bookmarkModel.setSecondaryItem(bookmark);
        Object obj = bookmarkModel.getBookmarkStore().getExtra(
                "bookmark_node_list");
        // An explicit list in bookmark_node_list wins; otherwise the single node being acted on is
        // excluded. With neither, excludedFolders stays null and nothing is skipped.
        if (obj != null && obj instanceof List) {
            excludedFolders = (List<Bookmark>)obj;
        } else if (bookmarkModel.getSecondaryItem() != null) {
            excludedFolders = new ArrayList<Bookmark>();
            excludedFolders.add(bookmarkModel.getSecondaryItem());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The clicked position indexes folders directly, so the adapter must show the folders in
        // the same order.
        Bookmark folder = folders.get(position);
        if (bookmarkMoveMode) {
            bookmarkModel.getBookmarkStore().putExtra(
                    "bookmark_move_to_node", folder);
        } else {
            // Outside move mode, the node being edited is written back under bookmark_node
            // together with the chosen parent folder.
            bookmarkModel.getBookmarkStore().putExtra(
                    "bookmark_node",
                    bookmarkModel.getSecondaryItem());
            bookmarkModel.getBookmarkStore().putExtra(
                    "bookmark_parent_node", folder);
        }
        ((Activity)mContext).getIntent().putExtra("bookmark_result", true);
        ((Activity)mContext).onBackPressed();
    }
}
