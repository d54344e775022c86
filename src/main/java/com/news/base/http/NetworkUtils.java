package com.news.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network as the news requests see it.
 */
public class NetworkUtils {
    public static final int NONE = -1;

    /**
     * ConnectivityManager's type of the connected network (TYPE_WIFI, TYPE_MOBILE ...), or -1 when
     * there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = NetworkStateObserver.getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType();
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NONE;
    }

    /** "wifi", "mobile" or another type name in lower case; null without a network. */
    public static String getNetworkName(Context context) {
        int type = getNetworkType(context);
        if (type == NONE) {
            return null;
        }
        return type == ConnectivityManager.TYPE_WIFI ? "wifi"
                : type == ConnectivityManager.TYPE_MOBILE ? "mobile"
                : NetworkStateObserver.getActiveNetworkInfo(context).getTypeName().toLowerCase();
    }
}
