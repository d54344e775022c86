package com.drarivik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.drarivik.browser.KApplication;

public class AppUtils {

	/**
	 * Flag 0 requests no extra package data; a NameNotFoundException is the only "not installed"
	 * signal.
	 */
	public static boolean isPackageInstalled(String packageName) {
    	Context context = KApplication.getInstance().getApplicationContext();
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
	
    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (null != packageInfo)
                return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
    
    /**
     * Strips the dots and parses what remains, so "2.5.1" becomes 251. The package must be
     * installed and its version name must hold only digits and dots, or this throws.
     */
    public static int getVersionCode(Context context, String packageName){
    	String version = getVersionName(context, packageName);
    	return Integer.valueOf(version.replace(".", ""));
    }
    
    /**
     * Compares dot-separated parts numerically, so "1.10" is greater than "1.9". A part that is
     * not a number counts as 0. If all shared parts are equal, the name with more parts wins, so
     * "1.0" is greater than "1". Empty or null sorts lowest.
     */
    public static int compareVersions(String left, String right) {
        boolean leftEmpty = TextUtils.isEmpty(left);
        boolean rightEmpty = TextUtils.isEmpty(right);
        if (leftEmpty && rightEmpty) {
            return 0;
        } else if (leftEmpty) {
            return -1;
        } else if (rightEmpty) {
            return 1;
        }

        String[] leftDigits = left.split("\\.");
        String[] rightDigits = right.split("\\.");
        for (int i = 0; i < leftDigits.length && i < rightDigits.length; ++i) {
            String leftDigit = leftDigits[i];
            String rightDigit = rightDigits[i];
            long leftNumber = 0;
            try {
                leftNumber = Long.parseLong(leftDigit);
            } catch (NumberFormatException e) {
            }
            long rightNumber = 0;
            try {
                rightNumber = Long.parseLong(rightDigit);
            } catch (NumberFormatException e) {
            }
            if (leftNumber < rightNumber) {
                return -1;
            } else if (leftNumber > rightNumber) {
                return 1;
            } else {
                continue;
            }
        }
        if (leftDigits.length < rightDigits.length) {
            return -1;
        } else if (leftDigits.length > rightDigits.length) {
            return 1;
        } else {
            return 0;
        }
    }
    
    /**
     * Sends one down/up pair to the view's own touch handling. Both events share downTime so they
     * read as one gesture. They come from the MotionEvent pool and are recycled only after both
     * have been handled.
     */
    public static void simulateClick(View view) {
		final float x = view.getX() + view.getWidth() / 2;
		final float y = view.getY() + view.getHeight() / 2;

		long downTime = SystemClock.uptimeMillis();
		MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0);
		view.onTouchEvent(downEvent);
		view.onTouchEvent(upEvent);
		downEvent.recycle();
		upEvent.recycle();
	}
}
