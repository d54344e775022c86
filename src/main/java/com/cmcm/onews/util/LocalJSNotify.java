/*
 * Exposes native helpers to page JavaScript under the name in NAME. WebViewPool registers it on
 * its shared web view next to its own "news" interface.
 */
package com.cmcm.onews.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cmcm.onews.api.JavaScriptInterfaceBase;
import com.cmcm.onews.sdk.NewsUISdk;

public class LocalJSNotify extends JavaScriptInterfaceBase {
    Context                 mContext;
    public static final String NAME      = "android";
    public LocalJSNotify(Context context) {
        mContext = context;
    }
    /**
     * Interface for js 
     * @return android id
     */
    @JavascriptInterface
    public String getAndroidId() {
        // Returns null when no context was given, so page script must handle a missing id.
        String deviceId = null;
        if (mContext != null) {
            deviceId = DeviceIdUtil.getDeviceId(mContext);
        }
        return deviceId;
    }
    
    @JavascriptInterface
    public void openMarket(String packageName) {
        // Does nothing unless there is a context, a non-empty package name and a registered app
        // market listener. The listener is fetched again for the call, so it must still be set at
        // that point.
        if (mContext != null 
                && !TextUtils.isEmpty(packageName)
                && NewsUISdk.INSTANCE_ALIAS.getAppMarketListener() != null) {
            NewsUISdk.INSTANCE_ALIAS.getAppMarketListener().openAppMarket(mContext, packageName);
        }
    }
}
