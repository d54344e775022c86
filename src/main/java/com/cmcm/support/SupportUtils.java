package com.cmcm.support;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device facts that the reporting support needs.
 */
public class SupportUtils {

    /**
     * The mobile country code of the network (or else the SIM) the device uses; 0 when neither
     * is known.
     */
    public static int getMcc(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return 0;
            }
            String operator = tm.getNetworkOperator();
            if (TextUtils.isEmpty(operator) || operator.length() < 3) {
                operator = tm.getSimOperator();
            }
            if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
                return Integer.parseInt(operator.substring(0, 3));
            }
        } catch (Exception e) {
            // no telephony or a malformed operator: unknown
        }
        return 0;
    }
}
