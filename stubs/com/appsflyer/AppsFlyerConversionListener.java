// Stand-in for AppsFlyer's AppsFlyerConversionListener (install attribution, served by no registry): how the app hears attribution results.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
