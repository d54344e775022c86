package com.cmcm.onews.util;

import android.content.Context;

import com.cmcm.onews.sdk.NewsSdk;

/**
 * Strings of the SDK's resources, read from the SDK's context when the caller has none (a
 * fragment that is no longer attached).
 */
public class ResourceUtil {

    public static String getString(Context context, int resId) {
        Context c = context != null ? context : NewsSdk.INSTANCE.getContext();
        return c != null ? c.getString(resId) : "";
    }
}
