/*
 * Sends a card event with the card type, an action byte and a fixed version of 1.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class CardReport {

    public CardReport() {
    }

    public static void reportCard(int cardType, byte cardAction) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cardtype", String.valueOf(cardType));
        params.put("action", String.valueOf(cardAction));
        params.put("version", String.valueOf(1));
        ReportHelper.reportEvent("cmbrowser_card", params);
    }
}
