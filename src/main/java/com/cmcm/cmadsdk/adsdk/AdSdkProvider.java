/*
 * Abstract base for the ad provider that CMAdSdk creates by reflection: subclasses supply native
 * ad creation, config refresh and event reporting, while this class holds a shared string
 * parameter map.
 */
package com.cmcm.cmadsdk.adsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

abstract public class AdSdkProvider {
    public final Map<String,String> params = new HashMap<String, String>();
    abstract public Object createNativeAd(Context context, Object object);
    abstract public void refreshConfig();
    abstract public void reportEvent(AdReport.Event event,String posId,String adTypeName,long loadTime,String errorCode,Map<String, String> extraParams);
    
    public boolean addParamIfAbsent(String key,String value){
        // An existing key is never overwritten; the result is true only when this call added the
        // pair.
        if(!params.containsKey(key)){
        	params.put(key, value);
        	return true;
        }
        return false;
    }
}
