/*
 * Handles a broadcast by running two independent time-gated jobs: an active-user report plus an
 * upload request at most once per six hours, and a daily tracking request at most once per 24
 * hours. Each gate compares the current time with its own stored timestamp and also needs a
 * network connection. The active-user report builds a map of flags and sends it through
 * ReportHelper, while the upload and daily work are handed to KBrowserService by intent action.
 */
package com.telbenex.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cmcm.cmadsdk.adsdk.utils.AdSdkUtils;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.ad_infobar.AdManager;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.NetworkUtils;
import com.drarivik.logging.DebugLog;

import java.util.HashMap;

public class AppExistTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = "AppExistTrackingReceiver";
    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAILY_TRACK_INTERVAL = 86400000L;
    /**
     * Evaluates to 21,600,000 ms; the product fits in an int before it widens to long.
     */
    private static final long APP_EXIST_REPORT_INTERVAL = 6 * 60 * 60 * 1000;// 6
                                                                             // hours.

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (DebugLog.debugEnabled) {
            DebugLog.log(TAG, "received " + intent.getAction());
        }
        final SettingsModel settings = SettingsModel.getInstance();
        // Holds the time the last report was stored, which is set to now further down; with no
        // settings instance it is 0, so the elapsed time equals the epoch milliseconds and the
        // gate opens.
        long lastExistNotifyTime = settings != null ? settings
                .getDueTimeNextExistReport() : 0L;
        long shouldbeDelta = System.currentTimeMillis() - lastExistNotifyTime;
        // Example: five hours after the last report the delta is 18,000,000 ms, below 21,600,000,
        // so this whole block is skipped.
        if (shouldbeDelta > APP_EXIST_REPORT_INTERVAL
                && NetworkUtils.isNetworkConnected(context)) {

            AdManager.getInstance().forceInit(KApplication.getInstance());
            // A failure while building or sending the report is swallowed, so the upload request
            // and the due-time update below still run.
            try {
                reportActiveUser(context);
            } catch (Exception e) {
            }
            // The service is started only below API 26. The due time is stored on every version,
            // so the check passes at most once per interval.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent uploadIntent = new Intent("UPLOAD_APP_EXIST");
                uploadIntent.setComponent(new ComponentName(context, KBrowserService.class));
                context.startService(uploadIntent);
            }
            if (settings != null) {
                settings.setDueTimeNextExistReport(
                        System.currentTimeMillis());
            }
        }

        final CommonPrefs prefs = CommonPrefs.getInstance(KApplication.getInstance());
        long lastTime = prefs.getTrackLastTime();
        long shouldbedelta = System.currentTimeMillis() - lastTime;
        // Separate from the six-hour gate, with its own timestamp in CommonPrefs, so both blocks
        // can run on the same broadcast.
        if (shouldbedelta > DAILY_TRACK_INTERVAL &&
                NetworkUtils.isNetworkConnected(context)) {
            BrowserLog.verbose(TAG, "[Daily Track] go");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent("daily_track");
                serviceIntent.setComponent(new ComponentName(context, KBrowserService.class));
                context.startService(serviceIntent);
                // The timestamp is written only inside the version check, so on API 26 and up it
                // keeps its old value.
                prefs.setTrackLastTime(System.currentTimeMillis());
            }
        } else {
            BrowserLog.verbose(TAG, "[Daily Track] ignore");
        }
    }

    public static void reportActiveUser(final Context context) {
        BrowserUtils.init(context);
        final boolean isDefaultBrowser = BrowserUtils.isDefaultBrowser(context);

        HashMap<String, String> map = new HashMap<>();
        map.put("action", "3");
        map.put("source", "0");

        // browsing_time carries three digits, one per flag in this order: advanced setting local
        // (1 yes, 2 no), lock pattern (2 yes, 1 no), default browser (1 yes, 2 no); example: local
        // settings, no lock pattern and not default gives "112".
        StringBuilder sb = new StringBuilder();
        if (BrowserPrefs.getInstance(context).isAdvSettingLocal()) {
            sb.append(1);
        } else {
            sb.append(2);
        }

        if (BrowserPrefs.getInstance(context).isLockPattern()) {
            sb.append(2);
        } else {
            sb.append(1);
        }

        if (isDefaultBrowser) {
            sb.append(1);
        } else {
            sb.append(2);
        }

        map.put("browsing_time", sb.toString());
        map.put("others_site", "0");
        map.put("scrollpixel", "0");
        map.put("scrollpercentage", "0");
        map.put("homepage_ad_enabled", AdSdkUtils.getHomepageAdEnabled());

        ReportHelper.reportEventWithOption("cmbrowser_active", map, true);
    }
}
