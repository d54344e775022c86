/*
 * Static helpers that read and write per-tag values in the BrowserLifecycle instance taken from
 * KApplication. setTag and getTag share the key formed by appending "extra_tag_attached" to the
 * tag. removeTag and resetTag act only when AntivirusState.isIdle() returns true.
 */
package com.drarivik.browser.ext;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.settings.BrowserLifecycle;

import ks.cm.antivirus.common.util.AntivirusState;

public class ExtTagStore {
	public static void removeTag(String tag) {
		if(!isAntivirusIdle()) {
			BrowserLifecycle.getInstance(KApplication.getInstance()).remove(tag);
		}
	}
	
	public static void setTag(String tag, String enable) {
		BrowserLifecycle.getInstance(KApplication.getInstance()).putString(tag + "extra_tag_attached", enable);
	}
	
	public static boolean isAntivirusIdle() {
		// Returns the negation of AntivirusState.isIdle(), so the !isAntivirusIdle() guards
		// proceed exactly when that state reports idle.
		return !AntivirusState.isIdle();
	}
	
	public static void resetTag(String tag) {
		if(!isAntivirusIdle()) {
			BrowserLifecycle.getInstance(KApplication.getInstance()).clear(tag);
			setTag(tag, "");
		}
	}
	
	public static boolean hasTag(String tag) {
		return BrowserLifecycle.getInstance(KApplication.getInstance()).contains(tag);
	}
	
	public static String getTag(String tag) {
		return BrowserLifecycle.getInstance(KApplication.getInstance()).getString(tag + "extra_tag_attached");
	}
}
