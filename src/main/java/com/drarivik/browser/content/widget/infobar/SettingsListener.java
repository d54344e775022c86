/*
 * Handles the default-browser bar: showing it calls resetTripsDefaultOpenTime on SettingsModel,
 * and cancel does nothing. The button sets DefaultBrowserReport.defaultValue to 2 before asking
 * DefaultBrowserHelper to prompt.
 */
package com.drarivik.browser.content.widget.infobar;

import android.app.Activity;
import android.view.View;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.DefaultBrowserReport;
import com.drarivik.browser.screen.controller.DefaultBrowserHelper;

public class SettingsListener implements BottomInfoBar.BottomInfoBarListener, InfoBarOnShowListener {
    private InfoBar infoBar;

    public SettingsListener(InfoBar infoBar) {
        this.infoBar = infoBar;
    }

    public void onShow(InfoBar infoBar, boolean atBottom) {
        SettingsModel.getInstance().resetTripsDefaultOpenTime();
    }

    public void onCancel() {

    }

    public void onButtonClick(View v) {
        // The cast requires the clicked view's context to be an Activity, or it throws
        // ClassCastException.
        Activity activity=(Activity)v.getContext();
        DefaultBrowserReport.defaultValue = 2;
        DefaultBrowserHelper.promptSetDefaultBrowserNow(activity);
    }


}
