package com.drarivik.browser.push;

import android.content.Context;

import com.cmcm.push.PushPreferences;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.env.ChannelPrefs;

import java.util.HashMap;

/**
 * Reports this device's push registration id, and the id it replaces when it changed.
 */
public class RegistrationReporter {
    private final Context context;
    private String oldRegId;

    private RegistrationReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RegistrationReporter getInstance(Context context) {
        return new RegistrationReporter(context);
    }

    public void setOldRegId(String oldRegId) {
        this.oldRegId = oldRegId;
    }

    public void report() {
        HashMap<String, String> params = new HashMap<String, String>();
        String regId = PushPreferences.getInstance(context).getRegId();
        params.put("regid", regId == null ? "" : regId);
        params.put("oregid", oldRegId == null ? "" : oldRegId);
        params.put("channel", ChannelPrefs.getChannelId(context));
        ReportHelper.reportEvent("cmbrowser_push_reg", params);
    }
}
