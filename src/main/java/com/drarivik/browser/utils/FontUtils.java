package com.drarivik.browser.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;

public class FontUtils {
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface RobotoFamily {
	}
	
	/**
	 * Typefaces are cached by font name, so each asset is created at most once per process.
	 */
	private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	
	/**
	 * Load typeface from fonts asset folder
	 * @param context
	 * @param fontName  name of the font asset
	 * @return type face if found, null if loading throws, Typeface.DEFAULT otherwise
	 */
	public static Typeface loadAssetTypeface(Context context, String fontName) {
		Typeface typeface = null;
		if (typefaceCache != null) {
			typeface = typefaceCache.get(fontName);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+ fontName);
				}catch (Exception e) {
					// Returns null rather than DEFAULT when creation throws, and a failed name is
					// not cached, so it is retried on the next call.
					return typeface;
				}
				if (typeface != null) {
					typefaceCache.put(fontName, typeface);
				}
			}
		}
		
		if (typeface == null) {
			typeface = Typeface.DEFAULT;
		}
		
		return typeface;
	}
	
	/**
	 * Get type face of Roboto family
	 * @param family - Roboto family index (0 to 4)
	 * @param weight  weight of the Roboto font
	 * @see FontUtils.RobotoFamily
	 * @return type face on OS >= Jelly Bean, null otherwise
	 */
	public static Typeface getFamilyTypeface(int family, int weight) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return null;
		}
		// Family values other than 0 to 4 keep this name.
		String familyName = "fallback";  //Fallback default family
		switch (family) {
		case 0:
			familyName = "sans-serif";
			break;
		
		case 2:
			familyName = "sans-serif-condensed";
			break;

		case 4:
			familyName = "sans-serif-medium";
			// Medium needs Lollipop; older systems get plain sans-serif.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				familyName = "sans-serif";
			}
			break;

		case 3:
			// Thin needs Jelly Bean MR1. Without it, the code falls through to case 1 and uses
			// light.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				familyName = "sans-serif-thin";
				break;
			}
			// falls through to light on older systems
		
		case 1:
			familyName = "sans-serif-light";
			break;
		}
		return Typeface.create(familyName, weight);
	}

}
