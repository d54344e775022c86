package com.drarivik.browser.view.impl.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class KMenuPopWindowTest {

    private BrowserActivity activity;

    private View openMenu() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/"));
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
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
}
