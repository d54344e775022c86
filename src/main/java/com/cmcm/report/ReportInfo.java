/*
 * Builds the common fields attached to reports. getTodayDate formats the current time in the GMT+8
 * zone as a yyyyMMdd integer. getReportBundle builds the UUID, its last character and a fixed
 * version code once and caches that bundle. It refreshes the date and mcc on every call, and
 * getReportBundleCopy returns a copy so callers do not change the cache.
 */
package com.cmcm.report;

import android.os.Bundle;

import com.drarivik.browser.env.EnvInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Basic information used for report
 */
public class ReportInfo {
    private static Bundle cachedBundle = null;

    private static SimpleDateFormat dateFormat = null;
    public static int getTodayDate() {
        if (null == dateFormat) {
            dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        }

        String dateText = "0";
        if ( null != dateFormat) {
            dateText = dateFormat.format(new Date());
        }

        int dt = 0;
        try {
            dt = Integer.parseInt(dateText);
        } catch (Exception e) {
            // ignore
        }
        // Returns 0 when the formatted text cannot be parsed.
        return dt;
    }

    public static Bundle getReportBundle() {
        if (null == cachedBundle) {
            Bundle res = new Bundle();
            String uuid = EnvInfo.getUuid();
            res.putString("UUID", uuid);

            String last = uuid.substring(uuid.length() - 1);
            res.putString("LastUUID", last);
            res.putInt("versionCode", 2102221051);

            cachedBundle = res;
        }

        // These fields are written into the cached bundle itself, so earlier holders of it see the
        // new values.
        cachedBundle.putInt("dt", getTodayDate());
        String mcc = EnvInfo.getMcc();
        cachedBundle.putString("mcc", mcc);

        return cachedBundle;
    }

    public static Bundle getReportBundleCopy() {
        Bundle src = getReportBundle();
        return new Bundle(src);
    }
}
