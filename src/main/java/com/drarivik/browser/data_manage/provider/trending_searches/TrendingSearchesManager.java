/*
 * Triggers hot word refreshes at most once every two hours and sends hot word statistics.
 * scheduleUpdate posts a delayed call to updateData on the UI handler, and updateData hands a
 * HotWordsLoader to the data thread with the shared listener and the current mcc. Static helpers
 * classify mcc strings and build the icon drawable.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.data_manage.manager.DataThreadHelper;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.UIUtil;
import com.drarivik.browser.utils.StringUtils;
import com.drarivik.browser.utils.IconFontUtil;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.utils.BrowserLog;

import java.util.HashMap;

public class TrendingSearchesManager {
    public static boolean enabled = false;
    private static TrendingSearchesManager instance;
    /**
     * Shared by all callers; each getInstance call replaces it, including with null.
     */
    public static RequestListener listener;
    private boolean autoRefresh = true;
    private long lastUpdateTime;

    private TrendingSearchesManager(){

    }

    /**
     * Creates the instance on first call. Each call overwrites listener, so scheduleUpdate, which
     * passes null, clears any listener set earlier before the loader is posted.
     */
    public static TrendingSearchesManager getInstance(RequestListener requestListener) {
        if (instance == null) {
            instance = new TrendingSearchesManager();
        }
        listener = requestListener;
        return instance;
    }

    public static void scheduleUpdate(final boolean force) {
        if (BrowserConfig.isHotwordsInSearchEnabled()) {
            // The 2.5-second delay runs the update after the caller returns; nothing is posted
            // when hot words in search are disabled.
            UIUtil.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TrendingSearchesManager.getInstance(null).updateData(force);
                }
            }, 2500L);
        }
    }

    public void updateData(boolean force) {
        // Recording the time before posting means repeated calls within two hours post only once,
        // even if the load has not finished.
        if (force || hoursSinceUpdate() >= 2) {
            lastUpdateTime = System.currentTimeMillis() / 1000;
            BrowserLog.debug("HotWords", "TrendingSearchesManager:updateData");
            DataThreadHelper.post(new HotWordsLoader(listener, EnvInfo.getMcc()));
        }
    }

    /**
     * Takes the smaller of the hours since the in-memory and the stored update times. In a fresh
     * instance the in-memory time is 0, so memoryHours is large and the stored time decides:
     * stored 3 hours ago gives 3 and allows an update, 1 hour ago gives 1 and blocks it.
     */
    private int hoursSinceUpdate() {
        long now = System.currentTimeMillis() / 1000;
        long storedTime = SettingsModel.getInstance().getTrendingSearchUpdateTime();
        // The cast applies to the difference in seconds before dividing by 3600.
        int memoryHours = (int) (now - lastUpdateTime) / 3600;
        int storedHours = (int) (now - storedTime) / 3600;
        return Math.min(memoryHours, storedHours);
    }

    public static void report(int action, int reason, int number) {
        reportAction(action, reason, number, 0, "");
    }

    public static void reportAction(int action, int reason, int number, int ext1, String ext2) {
        // Action 13 is dropped when hot words in search are disabled; for supported mcc values the
        // action is shifted by 100, so 13 is reported as 113.
        if (action == 13 && !BrowserConfig.isHotwordsInSearchEnabled()) return;
        String mcc = EnvInfo.getMcc();
        if (HotWordsLoader.isSupportedMcc(mcc)) {
            action += 100;
        }
        BrowserLog.debug("HotWords", "---report---mcc=" + mcc);
        BrowserLog.debug("HotWords", "action="+action+" reason="+reason);
        BrowserLog.debug("HotWords", "------------------");
        HashMap<String, String> stat = new HashMap<String, String>();
        stat.put("action", "" + action);
        stat.put("fail_reason", "" + reason);
        stat.put("createtime", "" + System.currentTimeMillis() / 1000);
        stat.put("number", "" + number);
        stat.put("ext_1", "" + ext1);
        stat.put("ext_2", "" + ext2);
        ReportHelper.reportEventWithOption("cmbrowser_search_hotword_ad", stat, false);
    }

    public static boolean isUsCarrier(String mcc) {
        return "310".equals(mcc) ||
                "311".equals(mcc) ||
                "312".equals(mcc) ||
                "313".equals(mcc) ||
                "314".equals(mcc) ||
                "315".equals(mcc) ||
                "316".equals(mcc);
    }

    public static boolean isIndiaCarrier(String mcc) {
        return "404".equals(mcc) || "405".equals(mcc) || "406".equals(mcc);
    }

    /**
     * True only when the cloud flag is off, the English hot words flag is on, and the mcc is empty
     * or not found in the joined list; the test is a substring match, so a fragment of a listed
     * code also counts as found.
     */
    public static boolean isAdAllowedForMcc(String mcc) {
        return !BrowserConfig.isHotwordsInSearchCloudEnabled() &&
                (StringUtils.isNullOrEmpty(mcc) || !"208,214,222,234,235,250,262,310,311,312,313,314,315,316,334,404,405,406,440,450,466,525,724,510".contains(mcc)) &&
                BrowserConfig.isEnglishHotwordsEnabled();
    }

    /**
     * Draws a glyph from the icon font in the given colour on transparent backgrounds, then
     * offsets its bounds 8 dp to the right while keeping its intrinsic size; returns null if the
     * drawable could not be created.
     */
    public static Drawable createIconDrawable(int color) {
        Drawable d = IconFontUtil.createTextDrawable(BrowserEngine.getInstance().getAppContext(), "cm-icons-notification.ttf",
                "e900", color,
                Color.parseColor("#00000000"),
                Color.parseColor("#00000000"),
                18, 20, 20);
        if (d != null) {
            d.setBounds(ScreenUtils2.dpToPx(8.0F), 0, d.getIntrinsicWidth() + ScreenUtils2.dpToPx(8.0F), d.getIntrinsicHeight());
        }
        return d;
    }
}
