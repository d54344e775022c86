package com.drarivik.browser.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The menus a long press on a page raises: each entry, pressed on a fresh screen, does what it says. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, LongPressMenuTest.DeviceWebView.class})
public class LongPressMenuTest {

    private static final String PAGE = "http://127.0.0.1:1/page";
    private static final String LINK = "http://127.0.0.1:1/link";
    private static final String IMAGE = "http://127.0.0.1:1/image.png";

    /** Answers the focus-node request the way the device's WebView does: with the link under the press. */
    @Implements(WebView.class)
    public static class DeviceWebView extends BrowserActivityTest.RecordingWebView {
        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            hrefMsg.getData().putString("url", LINK);
            hrefMsg.sendToTarget();
        }
    }

    @After
    public void tearDown() {
        // Both live in preferences that outlive this test's app.
        SettingsModel.getInstance().setIncognitoMode(false);
        AppEnvironment.setSavedHistoryIndex(0);
    }

    /** A fresh screen on PAGE, long-pressed on a hit of the given type; returns the menu raised. */
    private static ListView longPress(boolean incognito, int type) {
        SettingsModel.getInstance().setIncognitoMode(incognito);
        // no earlier screen's tabs to restore
        AppEnvironment.setSavedHistoryIndex(0);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).setup().get();
        ShadowLooper.idleMainLooper();
        WebView page = activity.getController().getTabController().getCurrentTab().getWebView().getWebView();
        Shadows.shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type,
                type == WebView.HitTestResult.SRC_ANCHOR_TYPE ? LINK : IMAGE));
        // The device's WebView hands a long press to the view's long-click listener.
        Shadows.shadowOf(page).getOnLongClickListener().onLongClick(page);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hu);
    }

    private static String loaded(KTab tab) {
        BrowserActivityTest.RecordingWebView webView = Shadow.extract(tab.getWebView().getWebView());
        return webView.pageUrls.get(webView.pageUrls.size() - 1);
    }

    /** Every text under view, each followed by a bar. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void eachEntryOfTheLinkImageAndImageLinkMenusDoesWhatItsLabelSays() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] types = {WebView.HitTestResult.SRC_ANCHOR_TYPE, WebView.HitTestResult.IMAGE_TYPE,
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE};
        for (boolean incognito : new boolean[] {false, true}) {
            for (int type : types) {
                for (int i = 0; ; i++) {
                    ListView menu = longPress(incognito, type);
                    if (i == menu.getAdapter().getCount()) {
                        break;
                    }
                    View entry = menu.getAdapter().getView(i, null, menu);
                    String label = app.getString((Integer) entry.getTag(R.id.z3));
                    String where = (incognito ? "incognito " : "") + type + " " + label;
                    // What an entry names: the image under the press when it says so or when
                    // there is nothing else, the link otherwise.
                    String target = label.contains("image") || type == WebView.HitTestResult.IMAGE_TYPE ? IMAGE : LINK;
                    KTabController tabs = BrowserActivity.getInstance().getController().getTabController();
                    KTab page = tabs.getCurrentTab();
                    int count = tabs.getTabCount();
                    ShadowDialog.reset();
                    menu.performItemClick(entry, i, i);
                    ShadowLooper.idleMainLooper();

                    KTab opened = tabs.getTab(tabs.getTabCount() - 1);
                    if (label.equals("Open in new tab") || label.equals("Open image in new tab")
                            || label.equals("Open in incognito tab")) {
                        assertEquals(where, count + 1, tabs.getTabCount());
                        assertSame(where, opened, tabs.getCurrentTab());
                        assertEquals(where, target, loaded(opened));
                        assertEquals(where, incognito || label.contains("incognito"), opened.isPrivateBrowsing());
                    } else if (label.equals("Open in background")) {
                        assertEquals(where, count + 1, tabs.getTabCount());
                        assertSame(where, page, tabs.getCurrentTab());
                        assertEquals(where, target, opened.getCurrentUrl());
                    } else if (label.equals("Copy link")) {
                        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                        assertEquals(where, LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                        clipboard.clearPrimaryClip();
                    } else if (label.equals("Share link") || label.equals("Share image")) {
                        assertTrue(where, ShadowDialog.getLatestDialog().findViewById(R.id.tf) != null);
                    } else if (label.equals("Save image")) {
                        // the download's confirm dialog, before anything is fetched, names the file
                        Dialog confirm = ShadowDialog.getLatestDialog();
                        assertTrue(where, texts(confirm.getWindow().getDecorView()).contains("image.png|"));
                        assertEquals(where, count, tabs.getTabCount());
                    } else {
                        fail("no known action for " + where);
                    }
                }
            }
        }
    }
}
