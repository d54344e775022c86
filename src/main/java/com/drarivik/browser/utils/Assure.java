/*
 * Reports broken assumptions by logging under the "ASSURE fail" tag; nothing is thrown.
 */
package com.drarivik.browser.utils;

public class Assure {
	
	public static void fail(String msg) {
		BrowserLog.error("ASSURE fail", msg);
	}
	
	public static void assureTrue(boolean assumption) {
		if (!assumption) {
			fail("AssureTrue");
		}
	}

}
