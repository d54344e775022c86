package com.drarivik.browser.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.drarivik.browser.KApplication;

/**
 * Hands the browser's default preferences to the app's other processes: the static get and put
 * calls go through call() to this provider, which runs in the process that owns the file.
 */
public class ConfigProvider extends ContentProvider {
    private static final String KEY_VALUE = "value";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_STRING = "string";

    private static Uri uri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".configprovider");
    }

    private static Bundle callOwner(String method, String type, String key, Bundle extras) {
        Context context = KApplication.getInstance();
        extras.putString("type", type);
        return context.getContentResolver().call(uri(context), method, key, extras);
    }

    private static Bundle get(String type, String key, Bundle def) {
        Bundle result = callOwner("get", type, key, def);
        return result != null ? result : def;
    }

    public static boolean getBoolean(String key, boolean def) {
        Bundle b = new Bundle();
        b.putBoolean(KEY_VALUE, def);
        return get(TYPE_BOOLEAN, key, b).getBoolean(KEY_VALUE, def);
    }

    public static int getInt(String key, int def) {
        Bundle b = new Bundle();
        b.putInt(KEY_VALUE, def);
        return get(TYPE_INT, key, b).getInt(KEY_VALUE, def);
    }

    public static long getLong(String key, long def) {
        Bundle b = new Bundle();
        b.putLong(KEY_VALUE, def);
        return get(TYPE_LONG, key, b).getLong(KEY_VALUE, def);
    }

    public static float getFloat(String key, float def) {
        Bundle b = new Bundle();
        b.putFloat(KEY_VALUE, def);
        return get(TYPE_FLOAT, key, b).getFloat(KEY_VALUE, def);
    }

    public static String getString(String key, String def) {
        Bundle b = new Bundle();
        b.putString(KEY_VALUE, def);
        return get(TYPE_STRING, key, b).getString(KEY_VALUE, def);
    }

    public static void putBoolean(String key, boolean value) {
        Bundle b = new Bundle();
        b.putBoolean(KEY_VALUE, value);
        callOwner("put", TYPE_BOOLEAN, key, b);
    }

    public static void putInt(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(KEY_VALUE, value);
        callOwner("put", TYPE_INT, key, b);
    }

    public static void putLong(String key, long value) {
        Bundle b = new Bundle();
        b.putLong(KEY_VALUE, value);
        callOwner("put", TYPE_LONG, key, b);
    }

    public static void putFloat(String key, float value) {
        Bundle b = new Bundle();
        b.putFloat(KEY_VALUE, value);
        callOwner("put", TYPE_FLOAT, key, b);
    }

    public static void putString(String key, String value) {
        Bundle b = new Bundle();
        b.putString(KEY_VALUE, value);
        callOwner("put", TYPE_STRING, key, b);
    }

    private SharedPreferences prefs() {
        Context context = getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public Bundle call(String method, String key, Bundle extras) {
        if (extras == null || key == null) {
            return null;
        }
        String type = extras.getString("type");
        SharedPreferences prefs = prefs();
        Bundle result = new Bundle();
        if ("get".equals(method)) {
            if (TYPE_BOOLEAN.equals(type)) {
                result.putBoolean(KEY_VALUE, prefs.getBoolean(key, extras.getBoolean(KEY_VALUE)));
            } else if (TYPE_INT.equals(type)) {
                result.putInt(KEY_VALUE, prefs.getInt(key, extras.getInt(KEY_VALUE)));
            } else if (TYPE_LONG.equals(type)) {
                result.putLong(KEY_VALUE, prefs.getLong(key, extras.getLong(KEY_VALUE)));
            } else if (TYPE_FLOAT.equals(type)) {
                result.putFloat(KEY_VALUE, prefs.getFloat(key, extras.getFloat(KEY_VALUE)));
            } else {
                result.putString(KEY_VALUE, prefs.getString(key, extras.getString(KEY_VALUE)));
            }
            return result;
        }
        if ("put".equals(method)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (TYPE_BOOLEAN.equals(type)) {
                editor.putBoolean(key, extras.getBoolean(KEY_VALUE));
            } else if (TYPE_INT.equals(type)) {
                editor.putInt(key, extras.getInt(KEY_VALUE));
            } else if (TYPE_LONG.equals(type)) {
                editor.putLong(key, extras.getLong(KEY_VALUE));
            } else if (TYPE_FLOAT.equals(type)) {
                editor.putFloat(key, extras.getFloat(KEY_VALUE));
            } else {
                editor.putString(key, extras.getString(KEY_VALUE));
            }
            editor.apply();
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
