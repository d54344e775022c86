package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * Home page actions, version 2: the area touched (ACTION_1 to ACTION_9) and what was done there
 * (the two-digit ACTION_xy of area x).
 */
public class HomepageReport2 {
    public static final byte ACTION_1 = 1;
    public static final byte ACTION_2 = 2;
    public static final byte ACTION_3 = 3;
    public static final byte ACTION_4 = 4;
    public static final byte ACTION_5 = 5;
    public static final byte ACTION_8 = 8;
    public static final byte ACTION_9 = 9;
    public static final byte ACTION_10 = 10;
    public static final byte ACTION_11 = 11;
    public static final byte ACTION_12 = 12;
    public static final byte ACTION_13 = 13;
    public static final byte ACTION_14 = 14;
    public static final byte ACTION_15 = 15;
    public static final byte ACTION_20 = 20;
    public static final byte ACTION_21 = 21;
    public static final byte ACTION_22 = 22;
    public static final byte ACTION_23 = 23;
    public static final byte ACTION_30 = 30;
    public static final byte ACTION_31 = 31;
    public static final byte ACTION_32 = 32;
    public static final byte ACTION_33 = 33;
    public static final byte ACTION_40 = 40;
    public static final byte ACTION_41 = 41;
    public static final byte ACTION_42 = 42;
    public static final byte ACTION_43 = 43;
    public static final byte ACTION_44 = 44;
    public static final byte ACTION_45 = 45;
    public static final byte ACTION_46 = 46;
    public static final byte ACTION_47 = 47;
    public static final byte ACTION_48 = 48;
    public static final byte ACTION_49 = 49;
    public static final byte ACTION_50 = 50;
    public static final byte ACTION_51 = 51;
    public static final byte ACTION_80 = 80;
    public static final byte ACTION_81 = 81;
    public static final byte ACTION_82 = 82;
    public static final byte ACTION_83 = 83;
    public static final byte ACTION_91 = 91;
    public static final byte ACTION_92 = 92;
    public static final byte ACTION_93 = 93;
    public static final byte ACTION_94 = 94;
    public static final byte ACTION_95 = 95;
    /** The toolbar's icons. */
    public static final byte ICON_CLICK = ACTION_9;
    /** The home page was shown again when the browser came back to the front. */
    public static final byte SOURCE_RESUME = 90;

    public static void report(byte area, byte action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("area", String.valueOf(area));
        params.put("action", String.valueOf(action));
        params.put("version", "2");
        ReportHelper.reportEvent("cmbrowser_homepage_operation2", params);
    }
}
