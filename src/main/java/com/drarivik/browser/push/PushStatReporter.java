package com.drarivik.browser.push;

import android.content.Context;

import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.env.ChannelPrefs;

import java.util.HashMap;

/**
 * Reports what happened to one push message: 1 received, 2 tapped, 3 dismissed. The
 * registration id is added only when it is set.
 */
public class PushStatReporter {
    private final Context context;
    private String pushId;
    private int reportType;
    private String regId;

    private PushStatReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new reporter for one message. */
    public static PushStatReporter getInstance(Context context) {
        return new PushStatReporter(context);
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void report() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pushid", pushId == null ? "" : pushId);
        params.put("type", String.valueOf(reportType));
        params.put("channel", ChannelPrefs.getChannelId(context));
        if (regId != null) {
            params.put("regid", regId);
        }
        ReportHelper.reportEvent("cmbrowser_push_stat", params);
    }
}
