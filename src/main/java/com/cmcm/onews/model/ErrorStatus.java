package com.cmcm.onews.model;

/**
 * Codes in the "0x.." text form that the news server and ONews.action use.
 */
public class ErrorStatus {

    public static String toHexString(int value) {
        return "0x" + Integer.toHexString(value);
    }
}
