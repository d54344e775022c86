package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.home.data.HomeShortcut;

import java.util.HashMap;

/**
 * The home page grid: shown (action 5), an item opened (1), removed (2), added (3) or moved (4),
 * with its place, the site and how many items the grid holds.
 */
public class GridReport {

    public static void reportAction(String action) {
        report(action, -1, -1, null, -1);
    }

    public static void reportAtPosition(int position, String action, HomeShortcut item, int count) {
        report(action, position, -1, item, count);
    }

    public static void reportMove(int fromPosition, int toPosition, String action, HomeShortcut item, int count) {
        report(action, fromPosition, toPosition, item, count);
    }

    /** A missing item (a move past the list end) is sent with an empty url and title. */
    private static void report(String action, int position, int toPosition, HomeShortcut item, int count) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("position", String.valueOf(position));
        params.put("topos", String.valueOf(toPosition));
        params.put("url", item != null && item.url != null ? item.url : "");
        params.put("title", item != null && item.title != null ? item.title : "");
        params.put("count", String.valueOf(count));
        ReportHelper.reportEvent("cmbrowser_grid", params);
    }
}
