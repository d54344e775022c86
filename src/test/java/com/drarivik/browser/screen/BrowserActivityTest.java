package com.drarivik.browser.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchDb;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchItem;
import com.drarivik.browser.gdpr.GDPR;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.notification.SearchNotification;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.SmartAddressBarPopup;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class BrowserActivityTest {

    private static final String URL = "http://127.0.0.1:1/";

    /** Keeps the pages a web view was asked to load, and apart from them the scripts. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> pageUrls = new ArrayList<String>();
        public final List<String> scripts = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            (url.startsWith("javascript:") ? scripts : pageUrls).add(url);
            super.loadUrl(url, headers);
        }

        /** As on a device, a script run through a javascript: URL leaves the page's URL. */
        @Implementation
        protected String getUrl() {
            return pageUrls.isEmpty() ? null : pageUrls.get(pageUrls.size() - 1);
        }
    }

    /** The device's WebView provider hands out the icon database; Robolectric has no provider. */
    @Implements(WebIconDatabase.class)
    public static class ShadowIconDatabase {
        @Implementation
        protected static WebIconDatabase getInstance() {
            return new WebIconDatabase() {
                public void open(String path) {}
                public void close() {}
                public void removeAllIcons() {}
                public void requestIconForPageUrl(String url, IconListener listener) {}
                public void bulkRequestIconForPageUrl(ContentResolver cr, String where,
                        IconListener listener) {}
                public void retainIconForPageUrl(String url) {}
                public void releaseIconForPageUrl(String url) {}
            };
        }
    }

    @Test
    public void viewIntentOpensTheUrlInOneTab() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        MainController controller = activity.getController();
        assertEquals(1, controller.getTabController().getTabCount());
        KTab tab = controller.getTabController().getCurrentTab();
        // The page's scripts (night mode) run as javascript: loads after the page load.
        RecordingWebView webView = Shadow.extract(tab.getWebView().getWebView());
        assertEquals(URL, webView.pageUrls.get(webView.pageUrls.size() - 1));
        TextView address = (TextView) controller.getAddressBar().findViewById(R.id.bl);
        assertEquals(URL, address.getText().toString());
    }

    @Test
    public void wordsTypedInTheAddressBarAreSearchedWithTheBuiltInEngine() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get();
        MainController controller = activity.getController();
        controller.getAddressBar().findViewById(R.id.bl).performClick();
        ShadowLooper.idleMainLooper();
        EditText input = (EditText) activity.getWindow().getDecorView().findViewById(R.id.bk);
        input.setText("hello world");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();

        RecordingWebView webView = Shadow.extract(controller.getTabController().getCurrentTab().getWebView().getWebView());
        assertEquals("https://search.yahoo.com/search?ei=UTF-8&p=hello+world", webView.pageUrls.get(webView.pageUrls.size() - 1));
    }

    @Test
    public void backKeyOnAPageGoesHomeInsteadOfClosingTheBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        KTab tab = activity.getController().getTabController().getCurrentTab();
        // a page still loading is stopped by the first press instead
        WebView webView = tab.getWebView().getWebView();
        Shadows.shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(KTab.TabState.STATE_HOME_PAGE, tab.getState());
    }

    @Test
    public void aTrendingWordTappedInTheAddressBarPopupIsSearched() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get();
        List<TrendingSearchItem> words = new ArrayList<TrendingSearchItem>();
        for (int i = 0; i < 6; i++) {
            TrendingSearchItem word = new TrendingSearchItem();
            word.setTitle("trend" + i);
            words.add(word);
        }
        TrendingSearchDb.saveSearches(words, null);
        MainController controller = activity.getController();
        controller.getAddressBar().findViewById(R.id.bl).performClick();
        ShadowLooper.idleMainLooper();

        View trending = activity.getWindow().getDecorView().findViewById(R.id.we);
        assertEquals(View.VISIBLE, trending.getVisibility());
        GridView grid = (GridView) trending.findViewById(R.id.mx);
        assertEquals(6, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.performClick();
        ShadowLooper.idleMainLooper();

        RecordingWebView webView = Shadow.extract(controller.getTabController().getCurrentTab().getWebView().getWebView());
        String searched = webView.pageUrls.get(webView.pageUrls.size() - 1);
        assertTrue(searched, searched.contains("p=" + ((TrendingSearchItem) cell.getTag()).getTitle()));
    }

    @Test
    public void withoutASimATrendingWordWithItsOwnPageOpensThatPage() {
        // no SIM: the mcc is empty, a region that has no feed of bare words
        TrendingSearchItem word = new TrendingSearchItem();
        word.setTitle("trend");
        word.setLink("http://127.0.0.1:1/trend");
        assertEquals("http://127.0.0.1:1/trend", AddressBar.resolveTrendingQuery(word));
    }

    @Test
    public void theNotificationBarsSearchTapOpensTheAddressInputOnce() throws Exception {
        // turned on in settings
        SettingsModel.getInstance().setNotificationSearch(true);
        SearchNotification.show();
        Application app = RuntimeEnvironment.getApplication();
        Notification bar = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        bar.contentIntent.send();
        Intent tap = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, tap).setup();
        ShadowLooper.idleMainLooper();

        // On resume the screen starts itself again; its launch mode hands that back to it.
        Intent again = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        browser.pause().newIntent(again).resume();
        ShadowLooper.idleMainLooper();

        assertEquals(1, count(browser.get().getWindow().getDecorView(), SmartAddressBarPopup.class));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    private static int count(View view, Class<?> type) {
        int found = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return found;
    }

    @Test
    public void closingTheBrowserThrowsNothing() throws Exception {
        // One network receiver a process, registered on the application: this test's gets its own.
        Field receiver = NetworkStateObserver.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(BrowserActivity.class, launch).setup().pause().stop().destroy();
        assertNull(BrowserActivity.getInstance());
    }

    @Test
    public void onAFirstStartThePolicyDialogShowsAndTheAnswerIsStored() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(BrowserActivity.class, launch).setup();
        Dialog policy = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.f0) != null) {
                policy = dialog;
            }
        }
        policy.findViewById(R.id.f0).performClick();

        assertFalse(policy.isShowing());
        assertTrue(GDPR.hasAcceptedPolicy());
        assertTrue(GDPR.isPolicyAccepted(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void imagesCountedOnAFinishedPageAddToTheBlockedCount() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        int before = CommonPrefs.getInstance(activity).getBlockedImageCount();

        // what the page's script calls once the page has finished
        new ImageBlocker.ImageCountJsBridge().onQueryImagesCount(URL, 3);
        ShadowLooper.idleMainLooper();

        assertEquals(before + 3, CommonPrefs.getInstance(activity).getBlockedImageCount());
    }
}
