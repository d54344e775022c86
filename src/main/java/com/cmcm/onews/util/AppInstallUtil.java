package com.cmcm.onews.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app (a share target) is installed.
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
