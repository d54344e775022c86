package com.drarivik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {
    // Always looks up this application's own package; pkg is not used.
    public static PackageInfo getPackageInfoOrThrow(Context context, String pkg, int flags) throws PackageManager.NameNotFoundException {
        // A null context also ends in NameNotFoundException, so callers handle a single exception
        // type.
        PackageInfo packageInfo = null;
        if (context != null) {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        }
        if (packageInfo != null) {
            return packageInfo;
        } else {
            throw new PackageManager.NameNotFoundException();
        }
    }

    private static long installTimeCache = 0;
    /**
     * Only a positive time is cached. After a failed lookup this returns 0 and tries again on the
     * next call.
     */
    public static long getFirstInstallTime(Context context) {
        if (installTimeCache > 0) return installTimeCache;
        if (context != null) {
            try {
                PackageInfo packageInfo = getPackageInfoOrThrow(context, context.getPackageName(), 0);
                installTimeCache = packageInfo.firstInstallTime;
            } catch (Exception e) {
            }
        }

        return installTimeCache;
    }

    private static long secondaryTimeCache = 0;
}
