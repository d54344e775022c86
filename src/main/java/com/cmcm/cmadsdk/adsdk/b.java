/*
 * Implements AdSdkBase by setting up the RequestConfig singleton from AdSdk's stored context and
 * publisher ID, building ad loaders from ConfigItem entries, and forwarding report events.
 * createAd picks an adapter class name from extras by the key's first underscore segment. It
 * instantiates that class reflectively and wraps it in a NativeAdLoader; any failure yields null.
 */
package com.cmcm.cmadsdk.adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmadsdk.adsdk.adapter.NativeloaderAdapter;
import com.cmcm.cmadsdk.adsdk.config.ConfigItem;
import com.cmcm.cmadsdk.adsdk.config.RequestConfig;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdLoader;
import com.cmcm.cmadsdk.adsdk.utils.ReportProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded by name through reflection from AdSdk.getImpl().
 */
public class b extends AdSdkBase {

    private static ReportProxy reportProxy;
	/**
	 * init request config before fetching ad from adsdk
	 */
    @Override
	public void initRequestConfig() {
		// Reads AdSdk's static context and publisher ID, so it relies on initSdk having stored
		// them first, as initSdk's posted task does.
		RequestConfig.getInstance().init(AdSdk.getContext(), AdSdk.getPublisherId());
		RequestConfig.getInstance().setDefaultFlag(false);
	}
	
	/**
	 * set request flag for adsdk
	 */
	public static void setRequestFlag(String key, boolean isNews) {
		RequestConfig.getInstance().setRequestFlag(key, isNews);
	}
	
	/**
	 * create the ad loader for the given ad source
	 */
    @Override
	public Object createAd(Context context, Object adsource) {
    	if (!(adsource instanceof ConfigItem)) {
    		return null;
    	}
    	ConfigItem config = (ConfigItem)adsource;
        if (adsource == null || TextUtils.isEmpty(config.key)) {
            return null;
        }
        try {
            // Example: key "Abc_1" gives prefix "abc". A key made only of underscores splits to an
            // empty array, because trailing empty strings are dropped.
            String[] pairs = config.key.split("_");
            if (pairs.length == 0){
                return null;
            }
            String key = pairs[0].toLowerCase();
            String placementId = String.valueOf(config.value);
            String sessionId = config.label;
            String rawKey = config.key;
            NativeloaderAdapter adapter = null;
            if (extras.containsKey(key)) {
                // A value that is not a NativeloaderAdapter throws ClassCastException here, which
                // the catch below turns into a null result.
                adapter = (NativeloaderAdapter)instantiate(extras.get(key));
            }
            if (null != adapter) {
                return new NativeAdLoader(context, placementId, rawKey, sessionId, config, adapter);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static Object instantiate(String className) {
        Object obj = null;
        try {
            Class<?> adapter = Class.forName(className);
            Class[] emptyParams = new Class[] {};
            Object[] emptyObjs = new Object[] {};
            // Needs a public no-argument constructor; any Throwable, including a missing class,
            // yields null.
            obj = adapter.getConstructor(emptyParams).newInstance(emptyObjs);
        } catch (Throwable e) {
        }
        return obj;
    }
    
    @Override
    public void reportEvent(AdReport.Event event, String placementId, String styleId, long styleHash,
                              String errorCode, Map<String, String> udparams) {
        if (reportProxy != null) {
            Map<String, String> params = buildReportParams(placementId, styleId, styleHash);
            params.put("errorcode", errorCode);
            if (udparams != null && udparams.size() > 0) {
                // Caller parameters are added last, so they override posid, adTypeName, loadTime
                // or errorcode when they use the same key.
                params.putAll(udparams);
            }
            reportProxy.report(event, params);
        }
    }
 
    private Map<String, String> buildReportParams(String placementId, String styleId, long styleHash) {
        Map<String, String> params = new HashMap<>();
        params.put("posid", placementId);
        params.put("adTypeName", styleId);
        params.put("loadTime", String.valueOf(styleHash));
        return params;
    }
}
