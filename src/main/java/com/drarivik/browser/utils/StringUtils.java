/*
 * Offers a null-or-empty string check: true for null or zero length, false for anything else,
 * including whitespace.
 */
package com.drarivik.browser.utils;

import java.util.Random;

public class StringUtils {
	
	private static Random random = null;
	private static Object lock = new Object();
	private static char[] charBuffer = null;
	
	public static boolean isNullOrEmpty(String str)
	{
		if (str == null || str.length() == 0)
			return true;
		return false;
	}
}
