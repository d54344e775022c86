/*
 * Packs three strings into one colon-separated value and reads its parts back. Empty input, or a
 * missing part, gives "". Only the third part can hold colons, because getRemainingFields rejoins
 * every part after the second.
 */
package com.drarivik.browser.push;

import android.text.TextUtils;

public class PushPartUtils {

    /**
     * StringBuilder.append writes a null argument as "null".
     */
    public static String join(String first, String second, String rest) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(":");
        sb.append(second);
        sb.append(":");
        sb.append(rest);
        return sb.toString();
    }

    public static String getFirstField(String s) {
        String res = "";
        if (!TextUtils.isEmpty(s)) {
            String[] fields = s.split(":");
            try {
                res = fields[0];
            } catch (Exception e) {
            }
        }
        return res;
    }

    public static String getSecondField(String s) {
        String res = "";
        if (!TextUtils.isEmpty(s)) {
            String[] fields = s.split(":");
            try {
                res = fields[1];
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Rejoins everything after the second colon: "a:b:c:d" gives "c:d". String.split drops
     * trailing empty parts, so "a:b:" yields two fields, index 2 throws, and "" is returned.
     */
    public static String getRemainingFields(String s) {
        String res = "";
        if (!TextUtils.isEmpty(s)) {
            String[] fields = s.split(":");
            try {
                int i;
                res = fields[2];
                if (fields.length > 3) {
                    for (i = 3; i < fields.length; i++) {
                        res = res + ":" + fields[i];
                    }
                }
            } catch (Exception e) {
            }
        }
        return res;
    }

}
