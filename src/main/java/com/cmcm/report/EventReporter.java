/*
 * Sends events to Firebase Analytics, including a daily-active event that is sent at most once per
 * calendar day. The analytics instance is created lazily, with collection switched on or off by
 * the stored GDPR policy preference. reportDailyActive checks a stored timestamp, then logs the
 * event with today's date and a copy of the shared report bundle, and then saves the current time.
 * logEvent hands the actual analytics call to the data thread.
 */
package com.cmcm.report;

import android.os.Bundle;

import com.cmcm.horoscope.commonutils.CachedLazy;
import com.cmcm.horoscope.commonutils.Lazy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.CommonPrefs;

import java.util.Date;

/**
 * Reports daily active information and other events to Firebase Analytics.
 */
public class EventReporter {

    private static Lazy<FirebaseAnalytics> analyticsLazy = new CachedLazy<FirebaseAnalytics>() {
        @Override
        public FirebaseAnalytics create() {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(KApplication.getInstance());
            boolean isPolicyGdprEnable = BrowserPrefs.getInstance(KApplication.getInstance()).isPolicyGdprEnable();
            // Collection follows the preference value as read when the instance is created.
            analytics.setAnalyticsCollectionEnabled(isPolicyGdprEnable);
            return analytics;
        }
    };

    public static void reportDailyActive() {
        if ( !isReportedToday() ) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("dt", ReportInfo.getTodayDate());
                bundle.putAll(ReportInfo.getReportBundleCopy());
                logEvent("daily_service_active", bundle);
            } catch (Throwable e) {
                //ignore
            }
            // The time is saved outside the try block, so a failed log still counts as today's
            // report.
            CommonPrefs.getInstance(KApplication.getInstance()).putLong("ac_report_time_event", System.currentTimeMillis());
        }
    }

    public static void logEvent(final String eventName, final Bundle params) {
        final FirebaseAnalytics analytics = analyticsLazy.get();
        // Without an instance the event is dropped and nothing is posted.
        if ( analytics != null ) {
            ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                @Override
                public void run() {
                    analytics.logEvent(eventName, params);
                }
            });
        }
    }

    private static boolean isReportedToday() {
        long lastTimeReport = CommonPrefs.getInstance(KApplication.getInstance()).getLong(
                "ac_report_time_event", 0);
        long nativeTime = System.currentTimeMillis();
        Date currentDate = new Date(nativeTime);
        Date reportDate = new Date(lastTimeReport);

        // Requires the same local calendar day and a gap of at most 24 hours, so an unset time of
        // 0 never matches and the first call reports.
        return currentDate.getDate() == reportDate.getDate()
                && currentDate.getMonth() == reportDate.getMonth()
                && currentDate.getYear() == reportDate.getYear()
                && nativeTime - lastTimeReport <= 24 * 3600 * 1000;
    }
}
