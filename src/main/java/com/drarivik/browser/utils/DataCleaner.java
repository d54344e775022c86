package com.drarivik.browser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

/**
 * Opens app pages in the Play Store: for rating this browser and for the apps it recommends.
 */
public class DataCleaner {
    private static final String STORE_PACKAGE = "com.android.vending";
    /** A second tap within this time opens nothing, so the store is not stacked twice. */
    private static final long REPEAT_GUARD_MS = 1000;
    private static long lastOpened;

    public static boolean canOpenPlayStore(Context context) {
        return BrowserUtils.isPackageInstalled(context, STORE_PACKAGE);
    }

    /** The store page of packageName, tagged with the referrer source. */
    public static boolean openPlayStore(Context context, String packageName, boolean inBrowser, String source) {
        return openMarket(context, packageName + "&referrer=utm_source%3D" + Uri.encode(source), inBrowser);
    }

    /** query is the package name, followed by any extra parameters. */
    public static boolean openMarket(Context context, String query, boolean inBrowser) {
        long now = SystemClock.elapsedRealtime();
        if (lastOpened != 0 && now - lastOpened < REPEAT_GUARD_MS) {
            return false;
        }
        Intent intent;
        if (inBrowser || !canOpenPlayStore(context)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + query));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + query));
            intent.setPackage(STORE_PACKAGE);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        lastOpened = now;
        return true;
    }

    /** This browser's own store page, to rate it; source tells which page sent the user. */
    public static boolean openRatePage(Context context, int source) {
        return openPlayStore(context, context.getPackageName(), false, "cmb_rate_" + source);
    }

    public static void reset() {
        lastOpened = 0;
    }
}
