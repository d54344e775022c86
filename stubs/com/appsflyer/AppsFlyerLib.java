// Stand-in for AppsFlyer's AppsFlyerLib (install attribution, served by no registry): keeps attribution data on the device and hands it to the app's listener; no network.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    static final String PREFS_NAME = "appsflyer-data";

    /** The app's conversion listener; attribution results go nowhere while it is null. */
    static AppsFlyerConversionListener ˏॱ;

    /** Saves one attribution value under its key. */
    static void access$4500(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Hands a deep link's attribution data to the listener. */
    static void access$4600(Map<String, String> attribution) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attribution);
        }
    }
}
