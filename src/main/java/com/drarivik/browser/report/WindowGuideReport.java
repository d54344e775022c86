/*
 * Sends a window-guide event with the window type and action, version 1, and a window_loc read
 * from SettingsModel at call time: 2 in incognito mode and 1 otherwise.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.model.impl.SettingsModel;

import java.util.HashMap;

public class WindowGuideReport {

    public static void reportWindowGuide(byte windowType, byte action) {
        HashMap<String, String> reportParams = new HashMap<>();
        reportParams.put("windowtype", String.valueOf(windowType));
        reportParams.put("action", String.valueOf(action));
        reportParams.put("window_loc", String.valueOf(SettingsModel.getInstance().isIncognitoMode() ? 2 : 1));
        reportParams.put("version", String.valueOf(1));
        ReportHelper.reportEvent("cmbrowser_window_guide", reportParams);
    }
}
