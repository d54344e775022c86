package com.cmcm.onews.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcm.onews.sdk.NewsSdk;

/**
 * The state of the network a page was loaded over, as text for a bad-page report.
 */
public class TransportInfo {

    public String getInfo() {
        Context context = NewsSdk.INSTANCE.getContext();
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null) {
                return "none";
            }
            return info.getTypeName() + "/" + info.getSubtypeName() + "/" + info.getState();
        } catch (Exception e) {
            return "";
        }
    }
}
