/*
 * Sends promotion icon events to "cmbrowser_promotion" through two paths. reportPromotionEvent
 * takes source, action and both reserved fields from the caller. reportPromotionDefault fills
 * reserved1 with the homepage icon version from BrowserConfig and leaves reserved2 empty. Every
 * row gets a createtime in seconds. Both paths swallow any exception, so a failed report never
 * reaches the caller.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 
 * 推广图标表格数据统计
 * 
 */
public class PromotionReport {

    /**
     * Source code used by reportPromotionWithValue.
     */
    public static final byte SOURCE_NEW_PROMOTION = 4;
    /** The history page; 5 is the horoscope info bar. */
    public static final byte SOURCE_HISTORY = 6;
    /**
     * Action codes; reportPromotionShown and reportPromotionClicked pass these to
     * reportPromotionDefault.
     */
    public static final byte SHOWED = 1;
    public static final byte ENTERED = 2;

    /**
     * Sends under the fixed source 4. pAction goes to the action field, pVersion is sent as
     * text in reserved1, and pIconUrl goes to reserved2.
     */
    public static void reportPromotionWithValue(byte pAction, int pVersion, String pIconUrl) {
        reportPromotionEvent(SOURCE_NEW_PROMOTION, pAction, String.valueOf(pVersion), pIconUrl);
    }

    /**
     * Sends with the option flag false, unlike reportPromotionDefault, which passes true.
     */
    public static void reportPromotionEvent(byte pSource, byte pAction, String pReserved1, String pReserved2) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("source", String.valueOf(pSource));
            params.put("action", String.valueOf(pAction));
            // Concatenating with "" sends a null reserved value as the text "null" instead of
            // failing.
            params.put("reserved1", pReserved1 + "");
            params.put("reserved2", pReserved2 + "");
            params.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
            ReportHelper.reportEventWithOption(CMBROWSER_PROMOTION, params, false);
        } catch (Exception e) {
        }
    }

    /** The app promoted at the top of the history page: shown (SHOWED) or tapped (ENTERED). */
    public static void reportHistoryCms(byte pAction) {
        reportPromotionEvent(SOURCE_HISTORY, pAction, "", "");
    }

    /**
     * Sends SHOWED for the given source through reportPromotionDefault.
     */
    public static void reportPromotionShown(byte pSource) {
        reportPromotionDefault(SHOWED, pSource);
    }

    /**
     * Sends ENTERED for the given source through reportPromotionDefault.
     */
    public static void reportPromotionClicked(byte pSource) {
        reportPromotionDefault(ENTERED, pSource);
    }

    public static void reportPromotionDefault(byte pAction, byte pSource) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("source", String.valueOf(pAction));
            params.put("action", String.valueOf(pSource));
            // The icon version is read from BrowserConfig at send time and sent as text.
            params.put("reserved1", BrowserConfig.getInstance().getHomepageIconVersion() + "");
            params.put("reserved2", "");
            params.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
            ReportHelper.reportEventWithOption(CMBROWSER_PROMOTION, params, true);
        } catch (Exception e) {
        }
    }

    private static final String CMBROWSER_PROMOTION = "cmbrowser_promotion";

}
