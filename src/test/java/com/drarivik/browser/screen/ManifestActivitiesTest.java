package com.drarivik.browser.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.news.base.http.NetworkStateObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class ManifestActivitiesTest {

    /** Opened only with the news item or the scan result that their callers put in the intent. */
    private static final List<String> NEED_EXTRAS = Arrays.asList(
            "com.cmcm.onews.ui.NewsOnePageDetailActivity", "com.drarivik.safe.ui.FlashDangerDialog");

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            if (NEED_EXTRAS.contains(info.name)) {
                continue;
            }
            try {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), new Intent()).setup();
                ShadowLooper.idleMainLooper();
            } catch (Throwable t) {
                failed.add(info.name + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void eachBroadcastReachesItsReceiverAndExtensionsReachTheRouter() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertTrue(pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), ExtResultRouterActivity.class), 0).exported);
        String[][] heard = {
                {Intent.ACTION_LOCALE_CHANGED, null, "com.drarivik.browser.local.LocaleChangedReceiver"},
                {ConnectivityManager.CONNECTIVITY_ACTION, null, "com.telbenex.analytics.tracking.android.AppExistTrackingReceiver"},
                {ConnectivityManager.CONNECTIVITY_ACTION, null, "com.news.base.http.NetworkStateObserver"},
                {Intent.ACTION_PACKAGE_ADDED, "package:com.example", "com.telbenex.analytics.tracking.android.PackageEventReceiver"},
                {Intent.ACTION_PACKAGE_REMOVED, "package:com.example", "com.telbenex.analytics.tracking.android.PackageEventReceiver"},
                {"android.hardware.action.NEW_PICTURE", "image/jpeg", "com.telbenex.analytics.tracking.android.CameraEventReceiver"},
                {"android.hardware.action.NEW_VIDEO", "video/mp4", "com.telbenex.analytics.tracking.android.CameraEventReceiver"}};
        for (String[] entry : heard) {
            Intent intent = new Intent(entry[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            if (entry[1] != null && entry[1].startsWith("package:")) {
                intent.setData(Uri.parse(entry[1]));
            } else if (entry[1] != null) {
                intent.setDataAndType(Uri.parse("content://media/external/1"), entry[1]);
            }
            List<String> receivers = new ArrayList<String>();
            for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
                receivers.add(info.activityInfo.name);
            }
            assertTrue(entry[0] + " " + receivers, receivers.contains(entry[2]));
        }
    }

    @Test
    public void aNetworkChangeReachesTheNewsListeners() {
        final List<NetworkInfo> heard = new ArrayList<NetworkInfo>();
        NetworkStateObserver.NetworkStateListener listener = new NetworkStateObserver.NetworkStateListener() {
            @Override
            public void onNetworkStateChanged(NetworkInfo networkInfo) {
                heard.add(networkInfo);
            }
        };
        NetworkStateObserver.addListener(listener);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
    }
}
