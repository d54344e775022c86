package com.drarivik.browser.tabswitch.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The tab switcher's lists, as the gallery reads them (the GL drawing itself needs a device). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class TabGalleryAdapterTest {

    @Test
    public void galleryChoosesAndClosesTheControllersTabs() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/a"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        MainController controller = activity.getController();
        controller.openUrlTab("http://127.0.0.1:1/b", 0, -1, 0, false);
        ShadowLooper.idleMainLooper();
        KTabController tabs = controller.getTabController();
        assertEquals(2, tabs.getTabCount());
        // the toolbar's tabs button shows the count the switcher opens on
        TextView count = (TextView) controller.getToolBar().findViewById(R.id.vo);
        assertEquals("2", count.getText().toString());

        TabGalleryAdapter adapter = new TabGalleryAdapter(tabs, controller);
        adapter.rebuildItems(false);
        assertEquals(2, adapter.getCount(false));
        assertEquals(0, adapter.getCount(true));
        KTab second = tabs.getTab(1);
        assertSame(second, adapter.selectTab(false, 1));
        assertEquals(1, adapter.getOtherCount(false));
        // a position past the list chooses nothing
        assertNull(adapter.selectTab(false, 5));

        assertSame(tabs.getTab(0), adapter.removeItem(false, 0));
        assertEquals(1, adapter.getCount(false));
        assertSame(second, adapter.selectItem(false, 0).getTab());
    }

    /** Two tabs, the first of them shown; returns the controller. */
    private static MainController firstOfTwoShown() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/a"));
        MainController controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get().getController();
        ShadowLooper.idleMainLooper();
        controller.openUrlTab("http://127.0.0.1:1/b", 0, -1, 0, false);
        ShadowLooper.idleMainLooper();
        KTabController tabs = controller.getTabController();
        tabs.switchToTab(tabs.getTab(0));
        return controller;
    }

    @Test
    public void closingAllNormalTabsListsTheNewEmptyTab() {
        MainController controller = firstOfTwoShown();
        KTabController tabs = controller.getTabController();
        tabs.switchToTab(tabs.getTab(1));
        TabGalleryAdapter adapter = new TabGalleryAdapter(tabs, controller);
        adapter.rebuildItems(false);
        // the switcher's close-all for normal tabs: the new empty tab and the closes are posted
        adapter.closeTabs(false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs.getTabCount());
        assertEquals(1, adapter.getCount(false));
        // back in the switcher focuses the kept position
        assertSame(tabs.getTab(0), adapter.selectItem(false, adapter.getOtherCount(false)).getTab());
    }

    @Test
    public void deletingTheShownFirstOfTwoTabsShowsTheOther() {
        MainController controller = firstOfTwoShown();
        KTabController tabs = controller.getTabController();
        KTab second = tabs.getTab(1);
        // what the switcher does when a card is swiped away
        controller.removeTab(tabs.getTab(0));
        assertEquals(1, tabs.getTabCount());
        assertSame(second, tabs.getCurrentTab());
    }

    @Test
    public void closingTheShownFirstOfTwoTabsShowsTheOther() {
        KTabController tabs = firstOfTwoShown().getTabController();
        KTab second = tabs.getTab(1);
        // what the switcher's close-all does with each tab
        tabs.closeTab(tabs.getTab(0));
        assertEquals(1, tabs.getTabCount());
        assertSame(second, tabs.getCurrentTab());
    }
}
