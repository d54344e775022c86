package com.cmcm.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push module's stored state: the registration id (and the one before it), when it was
 * registered, whether the server knows it, and the values last reported.
 */
public class PushPreferences {
    private static final String PREFS_NAME = "push_preferences";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PREVIOUS_REG_ID = "previous_reg_id";
    private static final String KEY_REG_TIME = "reg_time";
    private static final String KEY_ON_SERVER = "registered_on_server";

    private static PushPreferences instance;
    private final SharedPreferences prefs;

    private PushPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null for a null context.
     */
    public static synchronized PushPreferences getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new PushPreferences(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getRegId() {
        return prefs.getString(KEY_REG_ID, "");
    }

    /**
     * Stores a new registration id; the one it replaces becomes the previous id.
     */
    public void setRegId(String regId) {
        String current = getRegId();
        SharedPreferences.Editor editor = prefs.edit();
        if (!current.equals(regId == null ? "" : regId)) {
            editor.putString(KEY_PREVIOUS_REG_ID, current);
        }
        editor.putString(KEY_REG_ID, regId == null ? "" : regId).apply();
    }

    public String getPreviousRegId() {
        return prefs.getString(KEY_PREVIOUS_REG_ID, "");
    }

    public long getRegTime() {
        return prefs.getLong(KEY_REG_TIME, 0);
    }

    public void setRegTime(long regTime) {
        prefs.edit().putLong(KEY_REG_TIME, regTime).apply();
    }

    public boolean isRegisteredOnServer() {
        return prefs.getBoolean(KEY_ON_SERVER, false);
    }

    public void setRegisteredOnServer(boolean registered) {
        prefs.edit().putBoolean(KEY_ON_SERVER, registered).apply();
    }
}
