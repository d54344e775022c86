package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The privacy policy dialog: which dialog (1 first shown, 3 shown again, 4 the reject dialog)
 * and what happened (1 shown, 2 agreed, 3 closed, 4 page turned).
 */
public class GdprDialogReport {
    public static void report(byte dialog, byte action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dialog", String.valueOf(dialog));
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_gdpr_dialog", params);
    }
}
