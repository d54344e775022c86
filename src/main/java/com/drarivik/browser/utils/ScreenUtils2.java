/*
 * Converts between pixels and scaled units using the app context's display metrics, fetched
 * through BrowserEngine and cached after the first successful lookup. The width and height scale
 * factors compare the screen's size in dp with a 360 by 640 dp reference, and each is computed
 * once and then kept. With no metrics, sizes read as 0 (or 1280 by 720 in the OrDefault variants),
 * density as 1.5, and conversions as 0.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.drarivik.browser.BrowserEngine;

public class ScreenUtils2 {
    /**
     * Once set, later calls return this same object without asking BrowserEngine again.
     */
    private static DisplayMetrics cachedMetrics = null;
    private static Resources cachedResources = null;
    public static Float widthScale = null;
    public static Float heightScale = null;
    
    public static DisplayMetrics getDisplayMetrics() {
        if (cachedMetrics != null) {
            return cachedMetrics;
        }
        Resources resources = null;
        Context context = BrowserEngine.getInstance().getAppContext();
        if (context != null) {
            resources = context.getResources();
        }

        if (resources != null) {
            cachedMetrics = resources.getDisplayMetrics();
            if (cachedMetrics != null) {
                return cachedMetrics;
            }
        }
        return null;
    }
    
    public static float getDensity() {
        if (getDisplayMetrics() != null) 
            return getDisplayMetrics().density;
        else return 1.5f;
    }    
    
    public static float getWidthScale() {
        
        if( widthScale == null ) {
            // Screen width in dp divided by a 360 dp reference, e.g. 1080 px at density 3 gives
            // 1080*2/(3*720) = 1.0; the first result is kept for all later calls.
            widthScale = (getScreenWidth() * 2f) / (getDensity() * 720f);
        }
        return widthScale;
            
        
    }

    public static boolean isSmallScreen() {
        // Compares raw pixels, not dp, so a 0 width from missing metrics also counts as small.
        if ((getScreenWidth() < 480) ? true : false) {
            return true;
        }
        return false;
    }
    
    public static float getHeightScale() {
        if( heightScale == null ) {
            // Same idea against 640 dp, e.g. 1920 px at density 3 gives 1920*2/(3*1280) = 1.0.
            heightScale = (getScreenHeight() * 2f) / (getDensity() * 1280f);
        }
        return heightScale;
    }
    
    public static int getScreenWidth() { 
        return (getDisplayMetrics() == null) ?  0 : getDisplayMetrics().widthPixels;
    }
    
    public static int getScreenHeight() {
        return (getDisplayMetrics() == null) ? 0 : getDisplayMetrics().heightPixels;
    }

    /**
     * Units 1 and 2 are TypedValue's dip and sp codes and go to applyDimension; the higher codes
     * are local: 6 and 7 turn pixels into dp or sp, 8 and 10 multiply by the height or width scale
     * before treating the value as dp, and 9 only multiplies by the height scale. Any other code,
     * or null metrics, yields 0.
     */
    private static float convertDimension(int unit, float value, DisplayMetrics metrics) {
        float result = 0f;
        if (metrics != null) {
            switch (unit) {
            default:
                break;
            case 1:
            case 2:
                result = TypedValue.applyDimension(unit, value, metrics);
                break;
            case 6: // pixel -> dp
                result = value / metrics.density;
                break;
            case 7: // pixel -> sp
                result = value / metrics.scaledDensity;
                break;
            case 8: // 基于高度适配比例的缩放
                result = TypedValue.applyDimension(1, value * getHeightScale(), metrics);
                break;
            case 9:
                result = value * getHeightScale();
                break;
            case 10: // 基于宽度适配比例的缩放
                result = TypedValue.applyDimension(1, value * getWidthScale(), metrics);
                break;               
            }
        }
        return result;
    }

    public static int dpToPx(float dp) {
        // The cast truncates, so 10.7 px becomes 10 rather than 11.
        return (int) convertDimension(1, dp, getDisplayMetrics());
    }    
    
    public static int getScreenWidthOrDefault() {
        // Falls back to 1280 here and 720 for height below when no metrics exist, instead of the 0
        // that getScreenWidth returns.
        return (getDisplayMetrics() == null) ? 1280 : getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightOrDefault() {
        return (getDisplayMetrics() == null) ? 720 : getDisplayMetrics().heightPixels;
    }
    
    public static int spToPx(float param) {        
        return (int) convertDimension(2, param, getDisplayMetrics());
    }
    
    public static int heightRatioToPx(float param) {        
        // E.g. a 1920 px tall screen at density 2 has height scale 1920*2/(2*1280) = 1.5, so 100
        // becomes 150 dp and then 300 px.
        return (int) convertDimension(8, param, getDisplayMetrics());
        
    }
}
