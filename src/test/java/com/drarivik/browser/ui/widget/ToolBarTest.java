package com.drarivik.browser.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.drarivik.browser.style.ToolbarStyle;
import com.drarivik.browser.tabswitch.gl_draw.GLUIView;
import com.telbenex.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class ToolBarTest {

    private MainController controller;
    private ToolBar toolBar;

    @Before
    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/a"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        controller = activity.getController();
        toolBar = controller.getToolBar();
    }

    @Test
    public void backButtonTakesTheTabsFirstPageBackHome() {
        KTab tab = controller.getTabController().getCurrentTab();
        // a page still loading is stopped by the first press instead
        WebView webView = tab.getWebView().getWebView();
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        toolBar.findViewById(R.id.a03).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(KTab.TabState.STATE_HOME_PAGE, tab.getState());
    }

    @Test
    public void homeButtonShowsTheHomePageInTheTab() {
        KTab tab = controller.getTabController().getCurrentTab();
        toolBar.findViewById(R.id.a07).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(KTab.TabState.STATE_LAST_HOME_PAGE, tab.getState());
        assertTrue(controller.isCurrentHomePage());
    }

    @Test
    public void tabsButtonStartsTheTabSwitcherSurface() {
        toolBar.findViewById(R.id.a06).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup root = controller.getRootView();
        boolean found = false;
        for (int i = 0; i < root.getChildCount(); i++) {
            found |= root.getChildAt(i) instanceof GLUIView;
        }
        assertTrue(found);
    }

    @Test
    public void nightModeReskinsTheBar() {
        controller.toggleNightMode();
        ImageView menu = (ImageView) toolBar.findViewById(R.id.a08);
        assertEquals(ToolbarStyle.getResource(256, 4), shadowOf(menu.getDrawable()).getCreatedFromResId());
    }
}
