/*
 * Reports, through one lazily created shared instance, whether the default display of the given
 * context is rotated a quarter turn from its natural orientation; a null context counts as not
 * landscape.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class DisplayRotationHelper {
	
	private static DisplayRotationHelper sInstance;
	
	public static DisplayRotationHelper getInstance() {
		if (sInstance == null) {
			sInstance = new DisplayRotationHelper();
		}
		return sInstance;
	}
	
	public boolean isLandscape(Context context){
		if(context==null)
			return false;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		/**
		 * #    Rotation       Rotation final constant
			0   0 degrees      Surface.ROTATION_0
			1   90 degrees     Surface.ROTATION_90
			2   180 degrees    Surface.ROTATION_180
			3   270 degrees    Surface.ROTATION_270
		 */
		int rotation = display.getRotation();
		// On a device whose natural orientation is landscape, this returns true when the device is
		// held upright.
		return rotation == 1 || rotation == 3;
	}

	public void applyWindowSettings(Window window) {
	}
}
