package com.cmcm.onews.util;

import android.content.Context;

import com.drarivik.browser.utils.BrowserUtils;

/**
 * Whether an app (a share target) is installed.
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        return BrowserUtils.isPackageInstalled(context, packageName);
    }
}
