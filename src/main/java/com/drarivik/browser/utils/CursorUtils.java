package com.drarivik.browser.utils;

import android.database.Cursor;

public class CursorUtils {

    /** Closes the cursor if there is one and it is still open. */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Like close, but a failure while closing is swallowed. */
    public static void closeQuietly(Cursor cursor) {
        try {
            close(cursor);
        } catch (Exception e) {
            BrowserLog.warn("CursorUtils", "close failed: " + e);
        }
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }
}
