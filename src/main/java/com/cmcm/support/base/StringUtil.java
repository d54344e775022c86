package com.cmcm.support.base;

/**
 * String checks shared by the reporting support and its callers.
 */
public class StringUtil {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
