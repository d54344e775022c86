/*
 * Decides from build fields and system properties whether the device runs the ROM that the isMiui
 * methods refer to. It also reads SIM and network country codes through that ROM's telephony
 * classes by reflection. Each detection result is computed on the first call and kept in a static
 * field, so later calls return the cached value without reading again. The country-code helpers
 * return null when the reflected classes or methods are absent or any reflective call fails.
 */
package com.alterel.security.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class MiuiCommonHelper {
	/**
	 * Null means not yet computed; isMiui and isMiuiOS each fill their field once.
	 */
	private static Boolean sIsMiui = null;
	private static Boolean sIsMiuiOS = null;
	private static final String MI4 = "mi 4";
	/**
	 * The sentinel "non_set" means the version property has not been read yet; isSpecificMiuiVer
	 * replaces it on first use.
	 */
	private static String sMiuiVer = "non_set";

	public static boolean isMi4() {
		return Build.MODEL.toLowerCase().contains(MI4);
	}

	/**
	 * Tests the display, model, device, manufacturer and product fields in that order and stops at
	 * the first match. Only the manufacturer test ignores case; the others are case-sensitive
	 * substring checks.
	 */
	public static boolean isMiui() {
		if (sIsMiui != null) {
			return sIsMiui.booleanValue();
		}
		// False is stored before probing, so a NoSuchFieldError still leaves a cached answer of
		// false.
		sIsMiui = Boolean.FALSE;
		try {
			String display = Build.DISPLAY;
			if (display != null && display.toUpperCase().contains("MIUI")) {
				sIsMiui = Boolean.TRUE;
				return sIsMiui.booleanValue();
			}
			String model = Build.MODEL;
			if (model != null && model.contains("MI-ONE")) {
				sIsMiui = Boolean.TRUE;
				return sIsMiui.booleanValue();
			}
			String device = Build.DEVICE;
			if (device != null && device.contains("mione")) {
				sIsMiui = Boolean.TRUE;
				return sIsMiui.booleanValue();
			}
			String manufacturer = Build.MANUFACTURER;
			if (manufacturer != null && manufacturer.equalsIgnoreCase("Xiaomi")) {
				sIsMiui = Boolean.TRUE;
				return sIsMiui.booleanValue();
			}
			String product = Build.PRODUCT;
			if (product != null && product.contains("mione")) {
				sIsMiui = Boolean.TRUE;
				return sIsMiui.booleanValue();
			}
		} catch (NoSuchFieldError e) {
			/* fall through */
		}
		return sIsMiui.booleanValue();
	}

	public static boolean isMiuiOS() {
		if (sIsMiuiOS != null) {
			return sIsMiuiOS.booleanValue();
		}
		// The "UNKNOWN" default comes back when the property is unset, so the result is true for
		// any value other than that default.
		String miuiUiVersion = SystemProperties.get("ro.miui.ui.version.name",
				"UNKNOWN");
		sIsMiuiOS = (miuiUiVersion == null || !miuiUiVersion
				.equals("UNKNOWN")) ? true : false;
		return sIsMiuiOS.booleanValue();
	}

	private static boolean isSpecificMiuiVer(String ver) {
		// The property is read once. Later calls compare the cached text exactly, so "V6"
		// satisfies isMiuiV6, but "v6" or "V6.1" satisfies no version check.
		if (!TextUtils.isEmpty(sMiuiVer) && sMiuiVer.equals("non_set")) {
			sMiuiVer = SystemProperties.get("ro.miui.ui.version.name",
					"UNKNOWN");
		}
		return !TextUtils.isEmpty(sMiuiVer) && sMiuiVer.equals(ver);
	}

	public static boolean isMiuiV5() {
		return isSpecificMiuiVer("V5");
	}

	public static boolean isMiuiV6() {
		return isSpecificMiuiVer("V6");
	}

	public static boolean isMiuiV7() {
		return isSpecificMiuiVer("V7");
	}

	public static boolean isMiuiV8() {
		return isSpecificMiuiVer("V8");
	}

	/**
	 * Looks up the factory class and its static from(Context, int) method by name. Any failure,
	 * such as the class being absent, gives null.
	 */
	private static Object invokeCheckTelephonyManger(Context context, int sim) {
		try {
			Class<?> clazz = Class
					.forName("miui.telephony.TelephonyManagerFactory");
			Method m = clazz.getMethod("from", Context.class, int.class);
			return m.invoke(null, context, sim);
		} catch (Exception e) {

		}

		return null;
	}

	public static String invokeGetSimCountryIso(Context context, int sim) {
		try {
			Class<?> clazz = Class
					.forName("miui.telephony.TelephonyManagerImpl");
			// If the factory returned null, invoking the instance method on null throws, and the
			// catch turns that into a null result.
			Object tm = invokeCheckTelephonyManger(context, sim);
			Method m = clazz.getMethod("getSimCountryIso");
			return (String) m.invoke(tm);
		} catch (Exception e) {

		}

		return null;
	}

	public static String invokeGetNetworkCountryIso(Context context, int sim) {
		try {
			Class<?> clazz = Class
					.forName("miui.telephony.TelephonyManagerImpl");
			Object tm = invokeCheckTelephonyManger(context, sim);
			Method m = clazz.getMethod("getNetworkCountryIso");
			return (String) m.invoke(tm);
		} catch (Exception e) {

		}

		return null;
	}
}
