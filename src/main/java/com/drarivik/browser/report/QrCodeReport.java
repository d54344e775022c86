package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The QR code scanner: where it was opened from, what was done and, for a scan, the url read.
 */
public class QrCodeReport {
    private int action;
    private int source;
    private int result;
    private int extra;
    private String url;

    public QrCodeReport() {
        this(0, 0, 0, 0, "");
    }

    public QrCodeReport(int action, int source, int result, int extra, String url) {
        this.action = action;
        this.source = source;
        this.result = result;
        this.extra = extra;
        this.url = url;
    }

    public QrCodeReport setAction(int action) {
        this.action = action;
        return this;
    }

    public void report() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("source", String.valueOf(source));
        params.put("result", String.valueOf(result));
        params.put("extra", String.valueOf(extra));
        params.put("url", url == null ? "" : url);
        ReportHelper.reportEvent("cmbrowser_qrcode", params);
    }
}
