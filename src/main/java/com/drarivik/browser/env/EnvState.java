package com.drarivik.browser.env;

import android.content.Context;

/**
 * Whether background work may start at once or should wait for the page to settle.
 */
public class EnvState {
    /** On Wi-Fi the news is asked for at once; on other networks it waits. */
    public static boolean isImmediateRequest() {
        Context context = EnvInfo.getContext();
        return context != null && EnvInfo.isWifiNetwork(context);
    }
}
