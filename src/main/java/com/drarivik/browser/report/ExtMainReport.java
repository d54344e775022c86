package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The extensions entry: its red dot shown (action 1) or tapped (2) by where it sits (source 2 the
 * toolbar, 3 the menu grid, 4 the smart dialog), the extension list fetch (action 3) and the daily
 * extension status (action 4), with what came of it in result.
 */
public class ExtMainReport {
    private final byte action;
    private final byte source;
    private final byte result;
    private final String extName;
    private final byte extType;
    private final String extra;

    public ExtMainReport(byte action, byte source) {
        this(action, source, (byte) 0, "", (byte) 0, "");
    }

    public ExtMainReport(byte action, byte source, byte result, String extName, byte extType, String extra) {
        this.action = action;
        this.source = source;
        this.result = result;
        this.extName = extName;
        this.extType = extType;
        this.extra = extra;
    }

    public void report() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("source", String.valueOf(source));
        params.put("result", String.valueOf(result));
        params.put("extname", extName);
        params.put("exttype", String.valueOf(extType));
        params.put("extra", extra);
        ReportHelper.reportEvent("cmbrowser_ext_main", params);
    }
}
