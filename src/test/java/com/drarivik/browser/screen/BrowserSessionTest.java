package com.drarivik.browser.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.util.log.LockedFileIo;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** A browsing session from the program's start: typing, restarting, clearing history, uploading. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserSessionTest.DeviceWebView.class})
public class BrowserSessionTest {

    private static final String[] PAGES = {"http://127.0.0.1:1/a", "http://127.0.0.1:1/b"};

    /** Keeps its state the way the device's WebView does: one byte array under its own key. */
    @Implements(WebView.class)
    public static class DeviceWebView extends BrowserActivityTest.RecordingWebView {
        @Implementation
        protected WebBackForwardList saveState(Bundle outState) {
            Bundle state = new Bundle();
            WebBackForwardList list = super.saveState(state);
            Parcel parcel = Parcel.obtain();
            state.writeToParcel(parcel, 0);
            outState.putByteArray("WEBVIEW_CHROMIUM_STATE", parcel.marshall());
            parcel.recycle();
            return list;
        }

        @Implementation
        protected WebBackForwardList restoreState(Bundle inState) {
            byte[] data = inState == null ? null : inState.getByteArray("WEBVIEW_CHROMIUM_STATE");
            if (data == null) {
                return null;
            }
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            Bundle state = parcel.readBundle(getClass().getClassLoader());
            parcel.recycle();
            return super.restoreState(state);
        }
    }

    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static WebView pageView(KTab tab) {
        return tab.getWebView().getWebView();
    }

    /** Opens the first page from a VIEW intent and the second in a new tab; each commits to its back list. */
    private static ActivityController<BrowserActivity> openTwoPages() {
        ActivityController<BrowserActivity> ac = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(PAGES[0]))).setup();
        ShadowLooper.idleMainLooper();
        MainController controller = ac.get().getController();
        Shadows.shadowOf(pageView(controller.getTabController().getCurrentTab())).pushEntryToHistory(PAGES[0]);
        controller.openUrl(PAGES[1], false);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(pageView(controller.getTabController().getCurrentTab())).pushEntryToHistory(PAGES[1]);
        return ac;
    }

    @Test
    public void typedTextShowsTheSuggestionListOnScreen() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        BookmarksContract.updateVisitedHistory(activity.getContentResolver(), "http://www.example.com/", "", true);
        activity.getController().getAddressBar().findViewById(R.id.bl).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.bk)).setText("exam");
        idle(20);

        ListView list = (ListView) activity.findViewById(R.id.bp);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void tabsComeBackWithTheirPagesAfterARestart() throws Exception {
        ActivityController<BrowserActivity> before = openTwoPages();
        AppEnvironment.setStopFlag(0);
        // The process goes after onStop; the saved tabs are on disk once the stop flag is set.
        before.pause().saveInstanceState(new Bundle()).stop();
        for (int i = 0; i < 100 && AppEnvironment.getStopFlag() == 0; i++) {
            idle(1);
        }

        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        KTabController tabs = activity.getController().getTabController();
        // The restore reads the disk off the main thread and clears the saved tab count when done.
        for (int i = 0; i < 100 && AppEnvironment.getSavedHistoryIndex() != 0; i++) {
            idle(1);
        }
        for (int i = 0; i < PAGES.length; i++) {
            tabs.switchToTab(tabs.getTab(i));
            ShadowLooper.idleMainLooper();
            WebBackForwardList list = pageView(tabs.getTab(i)).copyBackForwardList();
            assertEquals(PAGES[i], list.getCurrentItem().getUrl());
        }
    }

    @Test
    public void clearingHistoryLeavesNoPageBehindBack() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(PAGES[1]))).setup().get();
        ShadowLooper.idleMainLooper();
        KTab tab = activity.getController().getTabController().getCurrentTab();
        WebView webView = pageView(tab);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        shadow.pushEntryToHistory(PAGES[0]);
        shadow.pushEntryToHistory(PAGES[1]);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);

        SettingsModel.getInstance().clearBrowsingHistory();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        assertEquals(0, shadow.getGoBackInvocations());
        assertEquals(KTab.TabState.STATE_HOME_PAGE, tab.getState());
    }

    @Test
    public void aPageFileInputOpensTheChooserWithAProviderUriForTheCamera() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(PAGES[0]))).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = pageView(activity.getController().getTabController().getCurrentTab());
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        Shadows.shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {}
        }, params);

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telbenex.cc.fileprovider", output.getAuthority());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // Answering needs FileChooserParams.parseResult, which has no WebView provider here: the
        // pending chooser is dropped so that a later test's destroy does not answer it.
        LockedFileIo.clearChooser();
    }
}
