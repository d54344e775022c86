/*
 * Reports a bar's show, cancel and button events. onShow raises SearchEnginePromo's promote count
 * by one and records the show time. Cancel and click each send a WindowReport whose first two
 * codes depend on the enabled flag, which starts true and changes only through setEnabled. The
 * button also adds a shortcut through AppLauncher before reporting.
 */
package com.drarivik.browser.content.widget.infobar;

import android.view.View;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.content.widget.promo.SearchEnginePromo;
import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.utils.AppLauncher;

public class ReportingListener implements BottomInfoBar.BottomInfoBarListener, InfoBarOnShowListener {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onShow(InfoBar infoBar, boolean atBottom) {
        SearchEnginePromo
            .INSTANCE.setSearchEnginePromoteCount(SearchEnginePromo.INSTANCE.getSearchEnginePromoteCount() + 1);
        SearchEnginePromo.INSTANCE.setLastSearchEngineCardShowTime(System.currentTimeMillis());
    }

    @Override
    public void onCancel() {
        if (enabled) {
            WindowReport.reportWindow((byte) 11, (byte) 17, (byte) 0);
        } else {
            WindowReport.reportWindow((byte) 12, (byte) 18, (byte) 0);
        }

    }

    @Override
    public void onButtonClick(View v) {
        AppLauncher.addShortcut(KApplication.getInstance());
        if (enabled) {
            WindowReport.reportWindow((byte) 11, (byte) 16, (byte) 0);
        } else {
            WindowReport.reportWindow((byte) 12, (byte) 16, (byte) 0);
        }

    }
}
