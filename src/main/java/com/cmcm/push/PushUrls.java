package com.cmcm.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The device and app values that push reports carry, and the query strings built from them.
 */
public class PushUrls {

    public static String getChannel(Context context) {
        return PushInfoHolder.getInstance().getChannel();
    }

    public static String getAppVersion(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    private static Locale getLocale(Context context) {
        if (context != null && context.getResources() != null
                && context.getResources().getConfiguration().locale != null) {
            return context.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    /**
     * For example "zh_TW".
     */
    public static String getCountryLanguage(Context context) {
        return getLanguage(context) + "_" + getCountry(context);
    }

    private static String getNetworkOperator(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getNetworkOperator();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first three digits of the network operator; null when unknown.
     */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        return TextUtils.isEmpty(operator) || operator.length() < 3 ? null : operator.substring(0, 3);
    }

    /**
     * The operator digits after the country code; null when unknown.
     */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return TextUtils.isEmpty(operator) || operator.length() <= 3 ? null : operator.substring(3);
    }

    public static String getStoredRegId(Context context) {
        PushPreferences prefs = PushPreferences.getInstance(context);
        return prefs == null ? "" : prefs.getRegId();
    }

    /**
     * The query of a message action report: app, version and channel.
     */
    public static String buildActionParams(Context context) {
        StringBuilder sb = new StringBuilder();
        append(sb, "appid", PushInfoHolder.getInstance().getAppId());
        append(sb, "ver", getAppVersion(context));
        append(sb, "channel", getChannel(context));
        return sb.toString();
    }

    /**
     * The query of a registration report: the action values plus the device's locale, network
     * and model.
     */
    public static String buildRegParams(Context context) {
        StringBuilder sb = new StringBuilder(buildActionParams(context));
        append(sb, "lang", getLanguage(context));
        append(sb, "country", getCountry(context));
        append(sb, "mcc", getMcc(context));
        append(sb, "mnc", getMnc(context));
        append(sb, "brand", Build.MANUFACTURER);
        append(sb, "model", Build.MODEL);
        append(sb, "osver", String.valueOf(Build.VERSION.SDK_INT));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(name).append('=');
        if (value != null) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        }
    }
}
