package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.view.impl.KTitle;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkEditViewTest {

    /** Opens the edit page the way BookmarkView does: store extras, then the operator. */
    private ToolkitActivity open(Bookmark parent, Bookmark node, int operator) {
        BrowserEngine.setAppContext(RuntimeEnvironment.getApplication());
        SettingsModel.init(RuntimeEnvironment.getApplication());
        IBookmark store = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
        store.putExtra("bookmark_parent_node", parent);
        store.putExtra("bookmark_node", node);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolkitActivity.class);
        intent.putExtra(ToolkitActivity.EXTRA_LAYOUT_ID, R.layout.a0);
        intent.putExtra("bookmark_operator", operator);
        return Robolectric.buildActivity(ToolkitActivity.class, intent).create().get();
    }

    private static Bookmark bookmark(Bookmark parent) {
        Bookmark b = new Bookmark(false);
        b.key = 7;
        b.title = "Old";
        b.url = "http://example.com/";
        b.parent = parent;
        return b;
    }

    @Test
    public void editedBookmarkIsSavedAndReportedToTheList() {
        Bookmark parent = Bookmark.createFolder("Root");
        Bookmark item = bookmark(parent);
        ToolkitActivity activity = open(parent, item, 0);

        assertEquals(activity.getString(R.string.bp),
                ((KTitle) activity.findViewById(R.id.p7)).getTitle().toString());
        EditText title = (EditText) activity.findViewById(R.id.bookmark_edit_title);
        assertEquals("Old", title.getText().toString());
        title.setText("New");
        activity.findViewById(R.id.bookmark_edit_save).performClick();

        assertEquals("New", item.title);
        assertTrue(activity.getIntent().getBooleanExtra("bookmark_result", false));
    }

    @Test
    public void aFolderShowsNoAddressAndAnEmptyNameIsNotSaved() {
        Bookmark parent = Bookmark.createFolder("Root");
        ToolkitActivity activity = open(parent, parent, 1);

        assertEquals(View.GONE, activity.findViewById(R.id.bookmark_edit_url).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.bookmark_edit_title)).getText().toString());
        activity.findViewById(R.id.bookmark_edit_save).performClick();

        assertFalse(activity.getIntent().getBooleanExtra("bookmark_result", false));
    }
}
