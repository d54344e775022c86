package com.alterel.security.util;

import android.os.Build;
import android.util.Log;

/**
 * The assert methods only log at error level under TAG; they never throw, so the caller continues.
 */
public final class Validate {
	private static final String TAG = Validate.class.getCanonicalName();

	/**
	 * Asserts that the given boolean is "true". If false, will print a error
	 * log
	 */
	public static void assertTrue(boolean b, String what) {
		if (!b) {
			Log.e(TAG, what);
		}
	}

	/** Asserts that the given object is null. If not, will print an error log. */
	public static void assertNull(Object o, String what) {
		if (o != null) {
			Log.e(TAG, what);
		}
	}

	/** Asserts that the given object is not null. If not, will print an error log. */
	public static void notNull(Object o, String what) {
		if (o == null) {
			Log.e(TAG, what);
		}
	}

	/**
	 * Both bounds are inclusive. For example, min=14 and max=19 accept levels 14 through 19 and
	 * throw outside that range.
	 */
	public static void checkAPILevel(int min, int max) {
		if (Build.VERSION.SDK_INT < min) {
			throw new UnsupportedOperationException(
					"API level invalid: Current=" + Build.VERSION.SDK_INT
							+ " min=" + min + " max=" + max);
		}
		if (Build.VERSION.SDK_INT > max) {
			throw new UnsupportedOperationException(
					"API level invalid: Current=" + Build.VERSION.SDK_INT
							+ " min=" + min + " max=" + max);
		}
	}
}
