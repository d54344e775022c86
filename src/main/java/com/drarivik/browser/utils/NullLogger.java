/*
 * Logs msg at error level, tagged with this class's canonical name, only when the object is null.
 */
package com.drarivik.browser.utils;

import android.util.Log;

public final class NullLogger {
  private static final String TAG = NullLogger.class.getCanonicalName();

  public static void logIfNull(Object object, String msg) {
    if(object == null) {
      Log.e(TAG, msg);
    }
  }
}
