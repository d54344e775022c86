package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.drarivik.browser.screen.LongPressMenuTest;
import com.telbenex.cc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
    public void swipingRightAcrossTheQuickSiteFormTurnsBackToTheFirstPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolkitActivity.class)
                .putExtra(ToolkitActivity.EXTRA_LAYOUT_ID, R.layout.d9).putExtra("tab_index", 1);
        ToolkitActivity activity = Robolectric.buildActivity(ToolkitActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FragmentLayout pages = (FragmentLayout) activity.findViewById(R.id.yx);
        assertEquals(1, pages.getCurrentIndex());

        // from a blank part of the form, no field focused, 70% of the width to the right,
        // let go where the last move ended
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        float y = at[1] + pages.getHeight() - 10;
        float[] xs = {0.1f, 0.3f, 0.5f, 0.8f, 0.8f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, at[0] + xs[i] * pages.getWidth(), y, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(0, pages.getCurrentIndex());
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
    @After
    public void tearDown() {
        // kept in preferences that outlive this test's app
        SettingsModel.getInstance().setIncognitoMode(false);
        AppEnvironment.setSavedHistoryIndex(0);
    }

    /** Opens a page of the browser's main menu (history 2, bookmarks 1) and long-presses its first row. */
    private static ToolkitActivity longPressFirstRow(BrowserActivity browser, int item) throws Exception {
        browser.getController().getToolBar().findViewById(R.id.a08).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(item).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = Shadows.shadowOf(browser).getNextStartedActivityForResult().intent;
        ToolkitActivity activity = Robolectric.buildActivity(ToolkitActivity.class, page).setup().get();
        // the rows load on the data thread
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (item == 2) {
                ExpandableListAdapter rows = ((ExpandableListView) activity.findViewById(R.id.lo)).getExpandableListAdapter();
                if (rows.getGroupCount() > 0 && rows.getChildrenCount(0) > 0) {
                    rows.getChildView(0, 0, true, null, null).findViewById(R.id.ou).performLongClick();
                    return activity;
                }
            } else {
                ListView rows = (ListView) activity.findViewById(R.id.du);
                if (rows.getAdapter().getCount() > 0) {
                    rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
                    return activity;
                }
            }
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    @Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
    public void eachEntryOfTheHistoryAndBookmarkRowMenusDoesWhatItsLabelSays() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:1/row";
        BookmarksContract.updateVisitedHistory(app.getContentResolver(), url, "", true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        KTabController tabs = browser.getController().getTabController();
        try {
            // the history first: its "Add bookmark" makes the bookmarks' row
            for (int item : new int[] {2, 1}) {
                for (int i = 0; ; i++) {
                    ToolkitActivity page = longPressFirstRow(browser, item);
                    ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hu);
                    if (i == menu.getAdapter().getCount()) {
                        break;
                    }
                    View entry = menu.getAdapter().getView(i, null, menu);
                    String label = app.getString((Integer) entry.getTag(R.id.z3));
                    KTab current = tabs.getCurrentTab();
                    int count = tabs.getTabCount();
                    ShadowDialog.reset();
                    menu.performItemClick(entry, i, i);
                    ShadowLooper.idleMainLooper();

                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (label.equals("Open in background")) {
                        assertEquals(label, count + 1, tabs.getTabCount());
                        assertSame(label, current, tabs.getCurrentTab());
                        assertEquals(label, url, tabs.getTab(count).getCurrentUrl());
                    } else if (label.equals("Open in incognito tab")) {
                        // the page hands the address back, and the browser opens it
                        assertTrue(page.isFinishing());
                        Shadows.shadowOf(browser).receiveResult(page.getIntent(),
                                Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
                        ShadowLooper.idleMainLooper();
                        assertEquals(label, count + 1, tabs.getTabCount());
                        assertTrue(label, tabs.getCurrentTab().isPrivateBrowsing());
                        assertEquals(label, url, tabs.getCurrentTab().getCurrentUrl());
                        // back to normal tabs from the main menu, for the entries still to press
                        browser.getController().getToolBar().findViewById(R.id.a08).performClick();
                        ShadowLooper.idleMainLooper();
                        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(8).performClick();
                        ShadowLooper.idleMainLooper();
                    } else if (label.equals("Share link")) {
                        assertTrue(label, dialog.findViewById(R.id.tf) != null);
                    } else if (label.equals("Delete")) {
                        assertEquals(label, app.getString(R.string.g8).toUpperCase(), ((TextView) dialog.findViewById(R.id.vt)).getText().toString());
                    } else if (label.equals("Add bookmark")) {
                        // told once the store has it, on the data thread
                        for (int wait = 0; wait < 100 && !app.getString(R.string.ab).equals(ShadowToast.getTextOfLatestToast()); wait++) {
                            Thread.sleep(50);
                            ShadowLooper.idleMainLooper();
                        }
                        assertEquals(label, app.getString(R.string.ab), ShadowToast.getTextOfLatestToast());
                    } else if (label.equals("Add to home")) {
                        // the home page's own-site dialog, filled in with the row
                        assertTrue(label, LongPressMenuTest.texts(dialog.getWindow().getDecorView()).contains(url + "|"));
                    } else if (label.equals("Shortcut")) {
                        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
                        assertEquals(label, Uri.parse(url), pinned.get(pinned.size() - 1).getIntent().getData());
                    } else if (label.equals("Edit")) {
                        assertEquals(label, url, ((TextView) page.findViewById(R.id.bookmark_edit_url)).getText().toString());
                    } else {
                        fail("no known action for " + item + " " + label);
                    }
                }
            }
        } finally {
            // the browser database outlives this test's app: its rows go with it
            app.getContentResolver().delete(BookmarksContract.CONTENT_URI, "url = ?", new String[] {url});
        }
    }
}
