package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The home page's news card: its card type and what was done on it in the card report, and its
 * actions in the news report (2 closed, 6 more news, 30 a news item opened).
 */
public class ReportKeys {
    /** The card type of the news card; the tips card is 2. */
    public static final int NEWS_CARD = 3;

    public static final byte CLICK = 1;
    public static final byte NEWS_CARD_CLOSE = 2;
    public static final byte NEWS_CARD_MORE = 3;

    public static void report(int card, byte action) {
        CardReport.reportCard(card, action);
    }

    public static void reportNews(int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_news", params);
    }
}
