/*
 * Listener that InfoBar.createUrlVisitHelperBar attaches to its clipboard URL bar for both clicks
 * and shows. Show, cancel and click each send their own WindowReport event. The button first loads
 * the bar's message in BrowserActivity, tagged with a source string. It keeps the bar so the
 * message is read at click time.
 */
package com.drarivik.browser.content.widget.infobar;

import android.view.View;

import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserUtils;

public class UrlVisitListener implements
    BottomInfoBar.BottomInfoBarListener,
    InfoBarOnShowListener {
    private BottomInfoBar bar;
    private UrlVisitStats statsTracker;

    public UrlVisitListener(BottomInfoBar bar) {
        this.bar = bar;
        statsTracker = new UrlVisitStats();
    }

    @Override
    public void onShow(InfoBar infoBar, boolean atBottom) {
        // Reports a show on every call, at the top or at the bottom.
        WindowReport.reportWindow((byte) 6, (byte) 1, (byte) 0);
    }

    @Override
    public void onCancel() {
        WindowReport.reportWindow((byte) 6, (byte) 4, (byte) 0);
    }

    @Override
    public void onButtonClick(View v) {
        BrowserUtils.loadUrl(BrowserActivity.getInstance(), bar.getMessage(), "_load_url_from_kbrowser_url_visit_helper_");
        WindowReport.reportWindow((byte) 6, (byte) 6, (byte) 0);
    }
}
