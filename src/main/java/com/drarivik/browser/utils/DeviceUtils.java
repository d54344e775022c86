/*
 * Answers device questions from Build fields, system properties and the user manager: manufacturer
 * checks, an x86 CPU test, the KitKat level check that also gates media download, and whether the
 * current user has any restriction. Each method reads its answer afresh on every call; only the
 * two lowercase fields are fixed when the class loads.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.drarivik.browser.env.EnvInfo;

public class DeviceUtils {
    public static String modelLower = Build.MODEL.toLowerCase();
    public static String fingerprintLower = Build.FINGERPRINT.toLowerCase();

    public static boolean isSamsung() {
        return isManufacturer("samsung");
    }
    
    public static boolean isXiaomi() {
        // Any single marker in the display, model, device, product or manufacturer field is enough
        // for true, and a null field is simply skipped.
        if ((Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("MIUI"))
                || (Build.MODEL != null && Build.MODEL.contains("MI-ONE"))
                || (Build.DEVICE != null && Build.DEVICE.contains("mione"))
                || (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
                || (Build.PRODUCT != null && Build.PRODUCT.contains("mione"))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isManufacturer(String manufacturer) {
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(Build.MANUFACTURER)) {
            return (Build.MANUFACTURER.equalsIgnoreCase(manufacturer));
        }

       return false;
    }
    
    /** 
     * 判断是否是X86设备 
     * @return 是否是X86设备 
     */  
    public static boolean isX86Device(){  
        // Only the first three characters of each value are compared, so a primary ABI, secondary
        // ABI or os.arch beginning with x86, such as x86_64, counts; a missing property falls back
        // to "unknown", whose prefix "unk" never matches.
        if (isX86Abi(SystemProperties.get("ro.product.cpu.abi","unknown").substring(0,3).toLowerCase())
        		|| isX86Abi(SystemProperties.get("ro.product.cpu.abi2","unknown").substring(0,3).toLowerCase())
        		|| isX86Abi(System.getProperty("os.arch").substring(0,3).toLowerCase())){  
            return true;  
        }  
          
        return false;  
    }  
      
    /** 
     * 判断cpu指令集是否是x86 
     * @param param cpu指令集 
     * @return 是否是x86 
     */  
    private static boolean isX86Abi(String param){  
        if(param.length() >= 3 && param.equals("x86")){  
            return true;  
        }  
          
        return false;  
    }

    
    /** Videos in pages are found with evaluateJavascript, which needs KitKat. */
    public static boolean isMediaDownloadEnabled() {
        return isKitKatOrAbove();
    }

    /** A user with restrictions (such as a restricted profile) may not change the browser's defaults. */
    public static boolean isRestrictedDevice() {
        UserManager um = (UserManager) EnvInfo.getContext().getSystemService(Context.USER_SERVICE);
        // Any entry in the restriction bundle counts, not one particular restriction; a missing
        // UserManager means not restricted.
        return um != null && !um.getUserRestrictions().isEmpty();
    }

    public static boolean isKitKatOrAbove(){
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
        
}
