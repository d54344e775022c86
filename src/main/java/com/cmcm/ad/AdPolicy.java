/*
 * Decides, from stored counters and remote config, whether tab and list page ads may be shown, and
 * whether an ad type is switched off when the app is the default browser. The two show checks
 * return 1 for a user still inside the new-user window, 2 once the daily cap is reached and 3 to
 * allow. Tab ads alone also return 4 inside the minimum interval. Both checks read and write their
 * own day counters in CommonPrefs, but neither raises the count.
 */
package com.cmcm.ad;

import android.util.Log;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.report.AdBannerReport;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.DateUtils;
import com.drarivik.util.PackageInfoUtils;

public class AdPolicy {

    /**
     * Checks run in a fixed order, so a new user gets 1 even when the daily cap is also reached.
     */
    public static int canShowTabAd() {
        int maxCount = BrowserConfig.getTabFullNewUserAvoid();
        // The hours are multiplied as long: 24 gives 86,400,000 ms.
        if (System.currentTimeMillis() - PackageInfoUtils.getFirstInstallTime(KApplication
                .getInstance()) < maxCount
                * (60 * 60 * 1000L)) {
            BrowserLog.debug("adtab", "[ADTab] Check : new user < " + maxCount
                    + " hr, ignore");
            return 1;
        }
        // Compared against the stored time a tab ad was last shown, kept in CommonPrefs.
        int limit = BrowserConfig.getTabAdIntervalSeconds();

        long lastTimestamp = CommonPrefs
                .getInstance(KApplication.getInstance()).getAdTabShowAdTime();
        // limit is multiplied by 1,000: 30 gives 30,000 ms.
        if (System.currentTimeMillis() - lastTimestamp < limit
                * 1000L) {

            BrowserLog.debug("adtab",
                    "[ADTab] Check, in ignore interval, ignore time = " + limit);
            return 4;
        }

        int count = CommonPrefs.getInstance(KApplication.getInstance())
                .getTabAdShowCountByDay();
        long startTimeInDay = CommonPrefs
                .getInstance(KApplication.getInstance())
                .getTabAdStartTimeByDay();
        // On a new calendar day the count is zeroed in prefs before the cap check, so a stored
        // count of 5 from yesterday becomes 0.
        if (!DateUtils.isSameDay(startTimeInDay, System.currentTimeMillis())) {
            count = 0;
            CommonPrefs.getInstance(KApplication.getInstance())
                    .setTabAdShowCountByDay(0);
        }
        // Overwritten with now on every check that gets this far, pass or not. The next day test
        // therefore compares against the latest check rather than the first of the day; a check at
        // 23:50 followed by one at 00:10 resets the count.
        CommonPrefs
                .getInstance(KApplication.getInstance())
                .setTabAdStartTimeByDay(System.currentTimeMillis());
        BrowserLog.debug("adtab",
                "[ADTab] Check : the same day. count = " + count + ", max = "
                        + BrowserConfig.getTabFullMaxCount());
        // With a cap of 3, counts 0 to 2 pass and 3 is refused.
        if (count >= BrowserConfig.getTabFullMaxCount()) {
            BrowserLog.debug("adtab",
                    "[ADTab] Check : the same day. Over count, ignore");
            return 2;
        }
        BrowserLog.debug("adtab", "[ADTab] Check : pass");
        return 3;
    }

    /**
     * Applies only when this app is the default browser; otherwise every type stays allowed.
     */
    public static boolean isAdDisabledForDefaultBrowser(int adType) {
        if (!BrowserUtils.isDefaultBrowser(KApplication.getInstance()
                .getApplicationContext())) {
            return false;
        }
        // A type is disabled when its config switch returns true, and banner uses the list ad
        // switch. Any value other than the three constants falls through to false.
        switch (adType) {
            case AD_SPLASH:
                if (BrowserConfig.isFlashAdEnabled()) {
                    BrowserLog.debug("ADUtil", "[DefaultBrowser] Disable splash ad");
                    return true;
                }
                break;
            case AD_BANNER:
                if (BrowserConfig.isListAdEnabled()) {
                    BrowserLog.debug("ADUtil", "[DefaultBrowser] Disable banner ad");
                    return true;
                }
                break;
            case AD_TAB:
                if (BrowserConfig.isTabAdEnabled()) {
                    BrowserLog.debug("ADUtil", "[DefaultBrowser] Disable tab ad");
                    return true;
                }
                break;
        }
        return false;
    }

    public static final int AD_SPLASH = 1;
    public static final int AD_BANNER = 2;
    public static final int AD_TAB = 3;

    /**
     * Same shape as canShowTabAd without the interval check. Each refusal also sends an
     * AdBannerReport carrying the passed adType.
     */
    public static int canShowListAd(byte adType) {
        int maxCount = BrowserConfig.getListpageBannerNewUserAvoid();
        if (System.currentTimeMillis() - PackageInfoUtils.getFirstInstallTime(KApplication
                .getInstance()) < maxCount * (60 * 60 * 1000L)) {
            Log.d("BottomBannerAdManager", "[ADListPage] Check : new user < "
                    + maxCount + " hr, ignore");
            // The two reports differ only in their fourth argument: 10 here and 12 for the daily
            // cap.
            AdBannerReport adBannerReport = new AdBannerReport(
                    (byte) 7, adType, "",
                    (byte) 10, (byte) 0,
                    "");
            adBannerReport.report();
            return 1;
        }

        int count = CommonPrefs.getInstance(KApplication.getInstance())
                .getListPageAdShowCountByDay();
        long startTimeInDay = CommonPrefs
                .getInstance(KApplication.getInstance())
                .getListPageAdStartTimeByDay();
        // Day rollover works as in canShowTabAd: the count resets to 0, and the start time is
        // rewritten on every check that reaches this point.
        if (!DateUtils.isSameDay(startTimeInDay, System.currentTimeMillis())) {
            CommonPrefs.getInstance(KApplication.getInstance())
                    .setListPageAdShowCountByDay(0);
            count = 0;
        }
        CommonPrefs.getInstance(KApplication.getInstance())
                .setListPageAdStartTimeByDay(System.currentTimeMillis());
        Log.d("BottomBannerAdManager",
                "[ADListPage] Check : the same day. count = " + count + ", max = "
                        + BrowserConfig.getListpageBannerMaxCount());
        if (count >= BrowserConfig.getListpageBannerMaxCount()) {
            Log.d("BottomBannerAdManager",
                    "[ADListPage] Check : the same day. Over count, ignore");
            AdBannerReport adBannerReport = new AdBannerReport(
                    (byte) 7, adType, "",
                    (byte) 12, (byte) 0,
                    "");
            adBannerReport.report();
            return 2;
        }
        Log.d("BottomBannerAdManager", "[ADListPage] Check : pass");
        return 3;
    }
}
