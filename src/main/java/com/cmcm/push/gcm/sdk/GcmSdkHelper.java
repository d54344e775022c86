package com.cmcm.push.gcm.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cmcm.push.PushPreferences;

import java.util.List;

/**
 * Registers the app for cloud messages through the Google services framework and keeps the
 * registration id it gets back.
 */
public class GcmSdkHelper {
    static final String GSF_PACKAGE = "com.google.android.gsf";
    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static boolean isGcmAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Throws when the device has no Google services framework to register with.
     */
    public static void checkDevice(Context context) {
        if (!isGcmAvailable(context)) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Throws when the app declares no receiver for cloud messages.
     */
    public static void checkManifest(Context context) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            throw new IllegalStateException("No receiver for " + ACTION_RECEIVE);
        }
    }

    /**
     * Asks the framework for a registration id for the senders; the answer comes to the app's
     * GCMBaseIntentService.
     */
    public static void register(Context context, String[] senderIds) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }

    public static String getRegistrationId(Context context) {
        PushPreferences prefs = PushPreferences.getInstance(context);
        return prefs == null ? "" : prefs.getRegId();
    }

    static void storeRegistrationId(Context context, String regId) {
        PushPreferences prefs = PushPreferences.getInstance(context);
        if (prefs != null) {
            prefs.setRegId(regId);
            prefs.setRegisteredOnServer(false);
        }
    }

    public static boolean isRegisteredOnServer(Context context) {
        PushPreferences prefs = PushPreferences.getInstance(context);
        return prefs != null && prefs.isRegisteredOnServer();
    }

    public static void setRegisteredOnServer(Context context, boolean registered) {
        PushPreferences prefs = PushPreferences.getInstance(context);
        if (prefs != null) {
            prefs.setRegisteredOnServer(registered);
        }
    }

    /**
     * Forgets the registration id once the framework has dropped it.
     */
    public static void handleUnregistered(Context context, String registrationId) {
        if (TextUtils.equals(registrationId, getRegistrationId(context)) || TextUtils.isEmpty(registrationId)) {
            storeRegistrationId(context, "");
        }
    }
}
