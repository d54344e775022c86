/*
 * Base for the SDK implementation. The extras map holds string pairs, which the subclass b looks
 * up by key prefix and reads as adapter class names.
 */
package com.cmcm.cmadsdk.adsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class AdSdkBase {
    public final Map<String, String> extras = new HashMap<String, String>();

    public abstract void initRequestConfig();
    public abstract Object createAd(Context context, Object adsource);
    public abstract void reportEvent(AdReport.Event event, String placementId, String styleId, long styleHash, String errorCode, Map<String, String> params);
    /**
     * Returns true only when the key was absent; an existing mapping, even to null, is left
     * unchanged.
     */
    public boolean putIfAbsent(String key, String value) {
        boolean result = false;        
        if (!extras.containsKey(key)) {
            extras.put(key, value);
            result = true;
        }
        return result;
    }
    
}
