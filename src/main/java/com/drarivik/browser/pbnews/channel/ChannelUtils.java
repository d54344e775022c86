package com.drarivik.browser.pbnews.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcm.onews.sdk.NewsSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The news channels: each has a type byte (the category the news server files it under) and a
 * name. The reader's selection of channels is kept, in order, in the preferences.
 */
public class ChannelUtils {
    public static final String TAG = "PBNews";

    private static final String PREFS = "pbnews_channels";
    private static final String KEY_SELECTED = "selected_types";

    /** Type 0 is the mixed channel that opens first. */
    private static final String[] NAMES = {"Top", "World", "Business", "Technology", "Sports",
            "Entertainment", "Health", "Science"};

    /** The news is asked for under the install channel, so it needs one. */
    public static boolean isValidChannel(String channel) {
        return !TextUtils.isEmpty(channel);
    }

    public static String getChannelName(byte type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : String.valueOf(type);
    }

    /** The type of a channel name; a name that getChannelName made from an unknown type reads back. */
    public static byte getChannelType(String name) {
        for (byte i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        try {
            return Byte.parseByte(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static List<Byte> getDefaultChannelTypes() {
        List<Byte> types = new ArrayList<Byte>(NAMES.length);
        for (byte i = 0; i < NAMES.length; i++) {
            types.add(i);
        }
        return types;
    }

    /** The saved selection, or the default channels before the reader has chosen. */
    public static List<Byte> getSelectedChannelTypes() {
        SharedPreferences prefs = prefs();
        String saved = prefs == null ? null : prefs.getString(KEY_SELECTED, null);
        if (TextUtils.isEmpty(saved)) {
            return getDefaultChannelTypes();
        }
        List<Byte> types = new ArrayList<Byte>();
        for (String part : saved.split(",")) {
            try {
                types.add(Byte.parseByte(part));
            } catch (NumberFormatException e) {
                // a damaged entry is skipped
            }
        }
        return types.isEmpty() ? getDefaultChannelTypes() : types;
    }

    public static void saveChannelTypes(Byte[] types) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_SELECTED, TextUtils.join(",", types)).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = NewsSdk.INSTANCE.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
