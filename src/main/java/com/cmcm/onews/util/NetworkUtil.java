/*
 * Answers connectivity questions from ConnectivityManager and WifiManager. Each method queries the
 * system services itself and keeps no state of its own. Most methods turn a service exception or a
 * null result into false. getNetworkType builds its code by calling the boolean checks in turn,
 * and getNetworkTypeInfo reads the active network's type and subtype.
 */
package com.cmcm.onews.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    public interface onOpenUrlListener
    {
    }
    
    /**
     * Counts as mobile when some network is up but Wi-Fi is not. For example, mobile connected and
     * Wi-Fi off gives true, while nothing connected gives false.
     */
    public static boolean isConnectedViaMobile(Context context) {
        if(isNetworkConnected(context)){
            return !isWifiConnected(context);
        }else {
            return false;
        }
    }

    private static String cachedName = null;
    /**
     * A CONNECTING state counts as connected, so this can return true before traffic can flow. A
     * lookup that throws, or has no Wi-Fi info, gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info;
        try{
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(info == null){
                return false;
            }
        }catch(Exception e){
            return false;
        }
        State state = info.getState();
        return (state == State.CONNECTED || state == State.CONNECTING);
    }
    
    
    /**
     * Checks mobile first and then Wi-Fi, and returns true on the first CONNECTED or CONNECTING
     * state. A failure in the mobile lookup is swallowed so that Wi-Fi is still checked.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager == null){
            return false;
        }
        
        NetworkInfo mobileInfo = null;
        try{
           mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
           if(mobileInfo!=null){
               State mobileState = mobileInfo.getState();
               if(mobileState == State.CONNECTED || mobileState == State.CONNECTING){
                   return true;
               }
           }
        }catch(Exception e){
            
        }
    
        NetworkInfo wifiInfo = null;
        try{
            wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           if(wifiInfo!=null){
               State wifiState = wifiInfo.getState();
               if(wifiState == State.CONNECTED || wifiState == State.CONNECTING){
                   return true;
               }
           }
        }catch(Exception e){
            
        }
        return false;
    }

    /**
     * Unlike isNetworkConnected, this needs a fully connected state and matches networks by type
     * name, ignoring case. Networks of any other type never count.
     */
    public static boolean isWifiOrMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] infos = cm.getAllNetworkInfo();
        for (NetworkInfo net : infos) {
            if (net.getTypeName().equalsIgnoreCase("WIFI")) {
                if (net.isConnected())
                    return true;
            } else if (net.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (net.isConnected())
                    return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the default network is available, not whether it is connected. A null
     * context, a missing service, no active network or an exception all give false.
     */
    public static boolean isActiveNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if(context == null)
            return isAvailable;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (cm != null) {
                if (cm.getActiveNetworkInfo() != null) {
                    if (cm.getActiveNetworkInfo().isAvailable())
                        isAvailable = true;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return isAvailable;
    }

    /**
     * A lookup that throws leaves netinfo null, so the result is false rather than an exception.
     */
    public static boolean isActiveNetworkConnected(Context context) {
    	if (context == null) {
    		return false;
    	}
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = null;
        try{
            netinfo = cm.getActiveNetworkInfo();
        }catch(Exception e){
            e.printStackTrace();
        }
        return netinfo != null && netinfo.isConnected();
    }

    /**
     * Wi-Fi must be switched on and hold a nonzero address. Enabled but not yet associated gives
     * address 0, and so false.
     */
    public static boolean isWifiEnabledWithIp(Context context) {
        boolean result = false;
    	if (context == null) {
    		return false;
    	}
        WifiManager manager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try{
            info = manager.getConnectionInfo();
        }catch(Exception e){
            
        }
        // Missing connection info is treated as address 0, which the check below rejects.
        int ip = info == null ? 0 : info.getIpAddress();
        try {
            if (manager.isWifiEnabled() && ip != 0) {
                result = true;
            }
        } catch (Exception e) {
            
        }
        return result;
    }

    /**
     * active net type
     */
    public static short getNetworkType(Context ctx) {
        // Traces the checks in order: no network gives 103, Wi-Fi connected or connecting gives
        // 102, and otherwise the mobile check gives 101.
        if (!NetworkUtil.isNetworkConnected(ctx)) {
            return (short) 103;
        } else {
            if (NetworkUtil.isWifiConnected(ctx)) {
                return (short) 102;
            } else if (NetworkUtil.isConnectedViaMobile(ctx)) {
                return (short) 101;
            } else {
                return (short) 100;
            }
        }
    }
    
    /**
     * Returns a pair: index 0 is 1 for Wi-Fi, 0 for mobile and -1 otherwise; index 1 is a code
     * derived from the mobile subtype. For example, an LTE connection gives {0, 4}.
     */
    public static int[] getNetworkTypeInfo(Context ctx){
        ConnectivityManager ctManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ctManager.getActiveNetworkInfo();
        int[] result = new int[] {
                -1, 0
        };
        // Only a fully CONNECTED active network is classified. No network or a CONNECTING one
        // keeps the default {-1, 0}.
        if (networkInfo != null && networkInfo.getState() == State.CONNECTED) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result[0] = 1 ;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    result[0] = 0 ;
                    // Groups subtypes into codes 2, 3 and 4: EDGE, GPRS, CDMA, 1xRTT and IDEN give
                    // 2; the EVDO, HSPA-family, EHRPD and UMTS types give 3; LTE gives 4. Any
                    // other subtype gives 0.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            result[1] = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            result[1] = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            result[1] = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            result[1] = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result[1] = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            result[1] = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            result[1] = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            result[1] = 0;
                            break;
                        default:
                            result[1] = 0;
                            break;
                    }
                    break;
                // Network types other than Wi-Fi and mobile reset index 0 to -1, and index 1 stays
                // 0.
                default:
                    result[0] = -1;
            }
        }
        return result;
    }
}
