package com.drarivik.browser.utils;

/**
 * Text of the cloud settings as the update fetched it, made ready for the JSON parser. The
 * update sends it plain, as UpdateInqure passes it on.
 */
public class ColorUtils {

    /** Without a leading byte order mark and surrounding blanks; null stays null. */
    public static String decodeText(String content) {
        if (content == null) {
            return null;
        }
        String text = content;
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return text.trim();
    }
}
