/*
 * Sends an ad-block event for one page with its ad counts. The public int fields are non-final
 * named code values. Several pairs share a value: typeThirteen and typeThirteenAlt are both 13,
 * and the same holds for fourteen to sixteen.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class AdblockReport {

    public static int typeZero = 0;
    public static int typeOne = 1;
    public static int typeTwo = 2;
    public static int typeThree = 3;
    public static int typeFour = 4;
    public static int typeFive = 5;
    public static int typeSix = 6;
    public static int typeSeven = 7;
    public static int typeEight = 8;
    public static int typeNine = 9;
    public static int typeTen = 10;
    public static int typeEleven = 11;
    public static int typeTwelve = 12;
    public static int typeThirteen = 13;
    public static int typeFourteen = 14;
    public static int typeFifteen = 15;
    public static int typeSixteen = 16;
    public static int typeThirteenAlt = 13;
    public static int typeFourteenAlt = 14;
    public static int typeFifteenAlt = 15;
    public static int typeSixteenAlt = 16;
    public static int typeSeventeen = 17;
    public static int typeEighteen = 18;
    public static int typeNineteen = 19;
    public static int typeFiftyOne = 51;
    public static int typeFiftyTwo = 52;
    public static int typeFiftyThree = 53;

    public AdblockReport() {
    }

    /**
     * adTotal is sent under adtotal and blockedCount under adnum. domain is passed through
     * unchanged as url.
     */
    public static void reportAdblock(int action, int source, int adTotal, int blockedCount, String domain) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", Integer.toString(action));
        params.put("source", Integer.toString(source));
        params.put("adtotal", Integer.toString(adTotal));
        params.put("adnum", Integer.toString(blockedCount));
        params.put("url", domain);
        ReportHelper.reportEvent("cmbrowser_adblock", params);
    }
}
