package com.drarivik.browser.view.impl.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.drarivik.toolkit.download.DownloadActivity;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class KMenuPopWindowTest {

    private BrowserActivity activity;

    private View openMenu() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/"));
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return showMenu();
    }

    private View showMenu() {
        activity.getController().getToolBar().findViewById(R.id.a08).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MenuDialog && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void downloadsItemOpensTheDownloads() {
        openMenu().findViewWithTag(3).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
    }

    private void press(int item) {
        showMenu().findViewWithTag(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageItemsDoWhatTheyShow() {
        View menu = openMenu();
        SettingsModel settings = SettingsModel.getInstance();
        boolean night = settings.isNightMode();
        boolean incognito = settings.isIncognitoMode();
        boolean fullScreen = settings.isFullScreen();
        boolean flash = settings.isFlashPlaySupportEnable();
        boolean bookmarked = BookmarkFavorites.getInstance(activity).isFavorited();
        try {
            menu.findViewWithTag(10).performClick();
            press(8);
            press(15);
            press(16);
            press(9);
            press(18);
            assertNotEquals(night, settings.isNightMode());
            assertNotEquals(incognito, settings.isIncognitoMode());
            assertNotEquals(fullScreen, settings.isFullScreen());
            assertNotEquals(flash, settings.isFlashPlaySupportEnable());
            assertNotEquals(bookmarked, BookmarkFavorites.getInstance(activity).isFavorited());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.a2h).getVisibility());
            // the save item opens the save-page menu in place of the main one
            press(17);
            assertTrue(activity.getController().isMenuShowing());
        } finally {
            // the settings outlive this test's application
            settings.setNightMode(night);
            settings.setIncognitoMode(incognito);
            settings.setFullScreen(fullScreen);
            settings.setFlashPlaySupportEnable(flash);
        }
    }

    @Test
    public void largerTextButtonZoomsThePage() {
        View menu = openMenu();
        MainController controller = activity.getController();
        KTab tab = controller.getTabController().getCurrentTab();
        int size = SettingsModel.getInstance().getPageFontSize();
        menu.findViewWithTag(14).performClick();
        assertEquals(size + 10, SettingsModel.getInstance().getPageFontSize());
        assertEquals(size + 10, tab.getWebView().getWebView().getSettings().getTextZoom());
    }

    @Test
    public void aCellReusedForAnotherPlaceShowsThatPlacesItem() {
        GridView grid = (GridView) openMenu().findViewById(R.id.r6);
        ListAdapter cells = grid.getAdapter();
        View cell = cells.getView(1, cells.getView(0, null, grid), grid);
        assertEquals((int) cells.getItemId(1), cell.findViewById(R.id.r9).getTag());
    }

    @Test
    public void aTouchThatHidesTheMenuTellsItsListenerOnce() {
        openMenu();
        KMenuPopWindow menu = (KMenuPopWindow) ShadowDialog.getLatestDialog().findViewById(R.id.r4).getParent();
        final int[] dismissed = {0};
        menu.setOnDismissListener(new KMenuPopWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissed[0]++;
            }
        });
        menu.onTouch(menu, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, dismissed[0]);
    }
}
