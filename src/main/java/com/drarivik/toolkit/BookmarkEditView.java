package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.impl.BookmarkManager;
import com.telbenex.cc.R;

/**
 * Edits a bookmark or folder, or names a new folder. BookmarkView hands over the parent and the
 * node in the store extras "bookmark_parent_node" and "bookmark_node" and the operator in the
 * intent: 0 edits a bookmark, 1 adds a folder inside the parent, 2 renames a folder. A saved
 * change sets "bookmark_result" on the intent before going back.
 */
public class BookmarkEditView extends ToolkitContentView implements View.OnClickListener {

    private BookmarkManager bookmarkModel;
    private Bookmark parentItem;
    private Bookmark item;
    private int operator;
    private EditText titleEdit;
    private EditText urlEdit;
    private TextView folderText;

    public BookmarkEditView(Context context) {
        super(context);
    }

    public BookmarkEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTitle(Activity activity) {
        int op = activity.getIntent().getIntExtra("bookmark_operator", 0);
        activity.setTitle(op == 1 ? R.string.c8 : (op == 2 ? R.string.bv : R.string.bp));
    }

    @Override
    public void setUp() {
        operator = ((Activity) getContext()).getIntent().getIntExtra("bookmark_operator", 0);
        bookmarkModel = new BookmarkManager();
        parentItem = (Bookmark) bookmarkModel.getBookmarkStore().getExtra("bookmark_parent_node");
        item = (Bookmark) bookmarkModel.getBookmarkStore().getExtra("bookmark_node");

        titleEdit = (EditText) findViewById(R.id.bookmark_edit_title);
        urlEdit = (EditText) findViewById(R.id.bookmark_edit_url);
        folderText = (TextView) findViewById(R.id.bookmark_edit_folder);
        findViewById(R.id.bookmark_edit_save).setOnClickListener(this);

        if (operator != 1 && item != null) {
            titleEdit.setText(item.title);
        }
        // Only an edited bookmark has an address and can change its folder.
        boolean editBookmark = operator == 0 && item != null && !item.isFolder();
        urlEdit.setVisibility(editBookmark ? VISIBLE : GONE);
        folderText.setVisibility(editBookmark ? VISIBLE : GONE);
        if (editBookmark) {
            urlEdit.setText(item.url);
            folderText.setOnClickListener(this);
            showFolder();
        }
    }

    @Override
    public void onBackNavigate() {
        // The folder page stores the chosen folder as the new parent.
        if (((Activity) getContext()).getIntent().getBooleanExtra("bookmark_result", false)) {
            ((Activity) getContext()).getIntent().putExtra("bookmark_result", false);
            parentItem = (Bookmark) bookmarkModel.getBookmarkStore().getExtra("bookmark_parent_node");
            showFolder();
        }
    }

    private void showFolder() {
        if (parentItem != null) {
            folderText.setText(parentItem.title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bookmark_edit_folder) {
            // Store extras are read once, so the folder page gets the node again.
            bookmarkModel.getBookmarkStore().putExtra("bookmark_node", item);
            ((Activity) getContext()).setContentView(R.layout.a6);
        } else if (v.getId() == R.id.bookmark_edit_save) {
            save();
        }
    }

    private void save() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title) || parentItem == null) {
            titleEdit.requestFocus();
            return;
        }
        if (operator == 1) {
            Bookmark folder = new Bookmark(true);
            folder.title = title;
            bookmarkModel.addBookmark(parentItem, folder);
        } else if (item != null) {
            if (!item.isFolder()) {
                if (TextUtils.isEmpty(url)) {
                    urlEdit.requestFocus();
                    return;
                }
                item.url = url;
            }
            item.title = title;
            bookmarkModel.moveBookmark(parentItem, item);
        }
        Activity activity = (Activity) getContext();
        activity.getIntent().putExtra("bookmark_result", true);
        activity.onBackPressed();
    }
}
