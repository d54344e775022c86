package com.cmcm.onews.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The device's Android id, for the news pages' JavaScript and for the links they open.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /** Puts the device id on an intent that opens a news outside the SDK. */
    public static void addDeviceInfo(Context context, Intent intent) {
        String deviceId = getDeviceId(context);
        if (deviceId != null) {
            intent.putExtra("android_id", deviceId);
        }
    }
}
