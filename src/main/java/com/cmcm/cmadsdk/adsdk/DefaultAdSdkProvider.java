package com.cmcm.cmadsdk.adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmadsdk.adsdk.adapter.NativeloaderAdapter;
import com.cmcm.cmadsdk.adsdk.config.ConfigItem;
import com.cmcm.cmadsdk.adsdk.config.RequestConfig;
import com.cmcm.cmadsdk.adsdk.config.WeightedConfig;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdLoader;
import com.cmcm.cmadsdk.adsdk.utils.ReportProxy;

import java.util.HashMap;
import java.util.Map;

// Loaded by name from CMAdSdk.getAdSdkProvider()
public class DefaultAdSdkProvider extends AdSdkProvider {

    private static ReportProxy reportProxy;

    /**
     * Builds an object through its public no-arg constructor; any Throwable, including a missing
     * class, yields null.
     */
    static private Object createInstance(String fullClassName){
        Object ret = null;
        try{
            Class<?> clazz = Class.forName(fullClassName);
            Class<?>[] typeArgs = {};
            Object[] args={};
            ret = clazz.getConstructor(typeArgs).newInstance(args);
        }catch(Throwable te){
        }
        return ret;
    }

    /**
     * The key must start with the ad source name before an underscore: key "abc_123" selects
     * source "abc", which params maps to an adapter class name. Other config types, unknown
     * sources and failures give null.
     */
    @Override
    public Object createNativeAd(Context context, Object adConfig) {
        if(!(adConfig instanceof WeightedConfig))
            return null;
        WeightedConfig wc = (WeightedConfig)adConfig;
        if (adConfig == null || TextUtils.isEmpty(wc.key))
            return null;
        try {
            String[] split = wc.key.split("_");
            // A key made only of underscores splits into an empty array.
            if(split.length == 0)return null;
            String adSource = split[0].toLowerCase();
            
        	String posId = String.valueOf(wc.value);
        	String tag = wc.tag;
        	String detaile = wc.key;
        	
        	NativeloaderAdapter adNative = this.params.containsKey(adSource)?(NativeloaderAdapter)createInstance(this.params.get(adSource)):null;
            if (adNative != null)
                return new NativeAdLoader(context,posId,detaile,tag,
                        new ConfigItem(wc.key, wc.value, wc.weight, wc.order, wc.tag),adNative);
            else
                return null;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void refreshConfig() {
        // Uses the context and publisher id that CMAdSdk stored during initSdk.
        RequestConfig.getInstance().init(CMAdSdk.getContext(),CMAdSdk.getPublisherId());
        RequestConfig.getInstance().setDefaultFlag(false);
    }

    @Override
    public void reportEvent(AdReport.Event event, String posId, String adTypeName, long loadTime, String errorCode, Map<String, String> extraParams) {
        // Nothing is reported while reportProxy is null.
        if (reportProxy != null){
            Map<String, String> params = buildReportParams(posId, adTypeName, loadTime);
            // Added before extraParams, so an extra entry with the same key replaces it.
            params.put("errorcode", errorCode);

            if (extraParams != null && extraParams.size() > 0){
                params.putAll(extraParams);
            }
            reportProxy.report(event, params);
        }
    }

    private Map<String, String> buildReportParams(String posId, String adTypeName, long loadTime){
        Map<String, String> params = new HashMap<String, String>();
        params.put("posid", posId);
        params.put("adTypeName", adTypeName);
        params.put("loadTime", String.valueOf(loadTime));

        return params;
    }

    public static void setRequestConfigFlag(String configJson, boolean isNews){
        RequestConfig.getInstance().setRequestFlag(configJson, isNews);
    }
}
