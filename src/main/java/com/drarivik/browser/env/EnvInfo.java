package com.drarivik.browser.env;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * What reports and requests say about the app and the device: version, ids, locale, mcc.
 */
public class EnvInfo {
    private static final String PREFS_NAME = "env_info";
    private static final String KEY_UUID = "uuid";

    private static Context sContext;
    private static String sVersionName = "";
    private static int sVersionCode;
    private static String sMcc = "";
    private static String sUuid;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            sVersionName = info.versionName == null ? "" : info.versionName;
            sVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            sVersionName = "";
        }
        updateEnvInfo(sContext);
    }

    /** Reads again what may change while the app runs (the network's mcc). */
    public static synchronized void updateEnvInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            operator = tm == null ? null : tm.getSimOperator();
        }
        sMcc = operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static boolean isEnvReady() {
        return sContext != null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getVersion() {
        return sVersionName;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    public static String getAppVersion() {
        return String.valueOf(sVersionCode);
    }

    public static String getMcc() {
        return sMcc;
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getSysLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getInstallChannel() {
        return sContext == null ? ChannelPrefs.DEFAULT_CHANNEL : ChannelPrefs.getChannelId(sContext);
    }

    public static String getDeviceId() {
        String id = sContext == null ? null : Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A random id made on first use and kept for the life of the install. */
    public static synchronized String getUuid() {
        if (sUuid == null) {
            if (sContext == null) {
                return "";
            }
            SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sUuid = prefs.getString(KEY_UUID, null);
            if (sUuid == null) {
                sUuid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_UUID, sUuid).apply();
            }
        }
        return sUuid;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRom() {
        return Build.DISPLAY;
    }

    public static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetworkName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return String.valueOf(tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType());
    }

    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getFreeMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }
}
