package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IBookmark.Bookmark;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToolkitPagesTest {

    private static ToolkitActivity open(int layoutId, int operator) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolkitActivity.class)
                .putExtra(ToolkitActivity.EXTRA_LAYOUT_ID, layoutId)
                .putExtra("bookmark_operator", operator);
        return Robolectric.buildActivity(ToolkitActivity.class, intent).setup().get();
    }

    @Test
    public void quickSitePageShowsATitledTabForEachOfItsTwoPages() {
        ToolkitActivity activity = open(R.layout.d9, -1);
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.z1);

        assertEquals(2, tabs.getChildCount());
        assertEquals(activity.getString(R.string.w_), ((TextView) tabs.getChildAt(0).findViewById(R.id.z0)).getText().toString());
        assertEquals(activity.getString(R.string.qi), ((TextView) tabs.getChildAt(1).findViewById(R.id.z0)).getText().toString());
    }

    @Test
    public void movingABookmarkListsTheFoldersIndentedAndStoresTheOneChosen() {
        ToolkitActivity activity = open(R.layout.a6, 3);
        ShadowLooper.idleMainLooper();
        ListView folders = (ListView) activity.findViewById(R.id.e5);
        assertTrue(folders.getAdapter().getCount() > 0);

        Bookmark folder = (Bookmark) folders.getAdapter().getItem(0);
        View row = folders.getAdapter().getView(0, null, folders);
        int indent = activity.getResources().getDimensionPixelSize(R.dimen.ae);
        int depth = 0;
        for (Bookmark b = folder.parent; b != null; b = b.parent) {
            depth++;
        }
        assertEquals(depth * indent, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.e6).getLayoutParams()).leftMargin);

        folders.performItemClick(row, 0, 0);
        IBookmark store = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
        assertSame(folder, store.getExtra("bookmark_move_to_node"));
        assertTrue(activity.getIntent().getBooleanExtra("bookmark_result", false));
    }

    @Test
    public void aHistoryRowDeletedFromItsMenuLeavesTheListAndTheStore() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
        String url = "http://gone.example.com/";
        BookmarksContract.updateVisitedHistory(RuntimeEnvironment.getApplication().getContentResolver(), url, "", true);
        ToolkitActivity activity = open(R.layout.d, -1);
        ExpandableListAdapter rows = ((ExpandableListView) activity.findViewById(R.id.lo)).getExpandableListAdapter();
        // the history loads on the data thread
        for (int i = 0; i < 100 && (rows.getGroupCount() == 0 || rows.getChildrenCount(0) == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, rows.getChildrenCount(0));

        rows.getChildView(0, 0, true, null, null).findViewById(R.id.ou).performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (Integer.valueOf(R.string.f7).equals(item.getTag(R.id.z3))) {
                menu.performItemClick(item, i, i);
            }
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.g8).toUpperCase(), ((TextView) confirm.findViewById(R.id.vt)).getText().toString());
        confirm.findViewById(R.id.vt).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, rows.getChildrenCount(0));
        assertFalse(BrowserEngine.getInstance().getAppDataManager().getHistory().containsHistory(url, ""));
    }
}
