package com.cmcm.onews.infoc;

import android.os.Bundle;

import com.cmcm.onews.sdk.IInfcReportCallback;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.util.ReportThread;

/**
 * One row of a report table: the values set on it are handed to the host's report callback
 * (NewsUISdk.getReportCallback) under the table name. Without a callback nothing is sent.
 */
public class InfocReport {
    private final String table;
    protected final Bundle data = new Bundle();

    public InfocReport() {
        this("onews_event");
    }

    protected InfocReport(String table) {
        this.table = table;
    }

    public void setDisplayType(int displayType) {
        data.putInt("display", displayType);
    }

    public void setSession(long session) {
        data.putLong("session", session);
    }

    public void setNetworkType(int networkType) {
        data.putInt("net", networkType);
    }

    public void setEventId(int eventId) {
        data.putInt("eventid", eventId);
    }

    public void report() {
        send(table, new Bundle(data));
    }

    /** Sends on the report thread, so callers on the UI thread don't wait for the host. */
    public static void send(final String table, final Bundle values) {
        final IInfcReportCallback callback = NewsUISdk.INSTAMCE.getReportCallback();
        if (callback == null) {
            return;
        }
        ReportThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onReport(table, values);
            }
        });
    }
}
