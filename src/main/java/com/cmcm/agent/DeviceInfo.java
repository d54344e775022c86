/*
 * Static helpers that read device and app details for the agent id. Several of them return a
 * fallback value instead of throwing, such as -1 for an unreadable version code.
 */
package com.cmcm.agent;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cmcm.support.SupportUtils;
import com.drarivik.browser.env.ChannelPrefs;
import com.drarivik.logging.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfo {
	
	public static int getVersionCode(Context context) {
		// -1 is returned when the package lookup throws; the failure is logged.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			DebugLog.logWithThrowable("CMAgent", "can't get package's version code", e);
		}
		return versionCode;
	}
	
	public static String getLanguage(Context context) {
		String language = "";
		if (context != null && context.getResources() != null
				&& context.getResources().getConfiguration() != null) {
			Locale locale = context.getResources().getConfiguration().locale;
			if (locale != null) {
				language = locale.getLanguage();
			}
		}
		return language;
	}
	
	/**
	 * Reports root when a file named su exists in any of the five listed directories. It checks
	 * only that the file exists, not whether it runs.
	 */
	public static boolean isRooted() {
		String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/",
				"/sbin/", "/vendor/bin/" };
		for (int i = 0; i < paths.length; i++) {
			File f = new File(paths[i] + "su");
			if (f != null && f.exists()) {
				return true;
			}
		}
		return false;
	}
	
	public static String getModel() {
		String model;
		// Encodes the model so it fits in the agent id query string: "Phone X 2" becomes
		// "Phone+X+2". If encoding throws, the spaces are simply removed, giving "PhoneX2".
		try {
			model = URLEncoder.encode(android.os.Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException e) {
			model = android.os.Build.MODEL.replace(" ", "");
		} catch (Exception e) {
			model = android.os.Build.MODEL.replace(" ", "");
		}
		return model;
	}
	
	public static String getAndroidId(Context context) {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID) : Settings.Secure
				.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
	
	/**
	 * Parses the last character of the android id as a hex digit, giving 0 to 15. An id ending in
	 * "f" gives 15, one ending in "g" fails to parse and gives 0, and a null id or one of length 1
	 * or less also gives 0.
	 */
	public static int getAndroidIdLastDigit(Context context) {
		String androidId = getAndroidId(context);
		if (androidId != null && androidId.length() > 1) {
			char last = androidId.charAt(androidId.length() - 1);
			try {
				return Integer.parseInt(String.valueOf(last), 16);
			} catch (Exception e) {
			}
		}
		return 0;
	}
	
	public static String getPid(Context context) {
		return ChannelPrefs.getPid(context);
	}
	
	public static String getPid2(Context context) {
		return ChannelPrefs.getPid2(context);
	}
	
	public static int getMcc(Context context) {
		return SupportUtils.getMcc(context);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
