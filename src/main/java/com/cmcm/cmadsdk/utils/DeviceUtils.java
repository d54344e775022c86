/*
 * Static helpers that read device and app state: launching activities, Play Store intents, SIM
 * operator codes, locale, manufacturer and model, screen state, version code and process identity.
 * The operator codes are filled lazily: getMcc or getMnc calls cacheOperatorCodes while its field
 * is still empty and then returns the static field. The main-process check compares the package
 * name with the process name that getCurrentProcessName finds through ActivityManager.
 */
package com.cmcm.cmadsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class DeviceUtils {
    /**
     * mcc holds the first three digits of the SIM operator code and mnc the next two, e.g.
     * "310260" gives "310" and "26" and drops the last digit; both stay null until a code is read.
     */
    private static String mcc;
    private static String mnc;
    private static String cachedInfo = "";
    private static Object lock = new Object();

    /**
     * When the application calls startActivity, there may be no ActivityTask stack.
     *
     * @param context start the Activity requires the context
     * @param intent  Need to start the intent of Activity
     * @return If the start in a try catch exception will return false, otherwise return to true.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added to the caller's intent. Any failure, including no matching activity, turns
        // into false instead of propagating.
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Build Google play to open the Intent
     *
     * @param context     Context
     * @param packageName packName
     * @return package"market://details?id=%s"
     */
    public static Intent buildMarketIntent(Context context, String packageName) {
        return buildMarketIntentWithReferrer(context, packageName, "");
    }

    public static Intent buildMarketIntentWithReferrer(Context context, String packageName, String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            referrer = "cmb";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("market://details?id=").append(packageName).append("&referrer=utm_source%3D").append(referrer);

        Uri uri = Uri.parse(sb.toString());

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // Pins the intent to the Play Store app; if that app is absent, starting the intent fails,
        // and startActivitySafely then returns false.
        intent.setPackage("com.android.vending");
        if (!(context instanceof Activity)) {
            // add FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    public static void cacheOperatorCodes(Context context) {
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no SIM the string is empty and both fields keep their old values. Each code is
            // set on its own length check, so a 3- or 4-character string sets only mcc.
            String operatorCodes = tm.getSimOperator();
            if (!TextUtils.isEmpty(operatorCodes)) {
                if (operatorCodes.length() >= 3) {
                    mcc = operatorCodes.substring(0, 3);
                }
                if (operatorCodes.length() >= 5) {
                    mnc = operatorCodes.substring(3, 5);
                }
            }
        }
    }

    public static String getMcc(Context context) {
        // The operator is queried again on every call while the field is empty, e.g. with no SIM;
        // a null context leaves the result null.
        if (TextUtils.isEmpty(mcc)) {
            cacheOperatorCodes(context);
        }
        return mcc;
    }

    public static String getMnc(Context context) {
        if (TextUtils.isEmpty(mnc)) {
            cacheOperatorCodes(context);
        }
        return mnc;
    }

    public static String getLanguage(Context context) {
        String language = null;
        Locale locale = getLocale(context);
        if (locale != null) {
            // getLocale always falls back to Locale.getDefault, so a locale is present; the
            // language comes from it.
            language = locale.getLanguage();
        }
        return language;
    }

    public static String getCountry(Context context) {
        String country = null;
        Locale locale = getLocale(context);
        if (locale != null) {
            // Gives an empty string when the locale carries no region.
            country = locale.getCountry();
        }
        return country;
    }

    /**
     * Uses the configuration locale of the context's resources, and falls back to
     * Locale.getDefault when the context, resources, configuration or its locale is null.
     */
    public static Locale getLocale(Context context) {
        Locale locale;
        if (context == null) {
            locale = Locale.getDefault();
        } else {
            Resources resources = context.getResources();
            if (resources != null) {
                Configuration configuration = resources.getConfiguration();
                locale = null;
                if (configuration != null) {
                    locale = configuration.locale;
                }
                if (locale == null) {
                    locale = Locale.getDefault();
                }
            } else {
                locale = Locale.getDefault();
            }
        }
        return locale;
    }

    public static String getManufacturer(Context context) {
        // The context argument is ignored; the value comes from the build constants.
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * A null context or missing PowerManager counts as screen off. Below API 20 (KITKAT_WATCH)
     * isScreenOn is used, from 20 on isInteractive.
     */
    public static boolean isScreenOn(Context context) {
        boolean screenOn = true;

        if (context == null) {
            screenOn = false;
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                screenOn = false;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                    screenOn = pm.isScreenOn();
                } else {
                    screenOn = pm.isInteractive();
                }
            }
        }
        return screenOn;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        // Any failure, including the NullPointerException from a null context, is caught and
        // yields 0.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 判断该进程是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name; a secondary process such
        // as "pkg:remote", or a null name, gives false.
        boolean isMain = false;
        if (context != null) {
            String packageName = context.getPackageName();
            try {
                isMain = packageName.equals(getCurrentProcessName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isMain;
    }

    /**
     * Return current process name
     */
    public static String getCurrentProcessName(Context cxt) {
        // Scans the running processes for this pid and returns that entry's name, or null when the
        // service or the list is unavailable or no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null && mActivityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }
}
