package com.cmcm.onews.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * Request settings of the SDK: the query parameters that every request carries.
 */
public class SdkConfig {

    /**
     * "&name=value" pairs: product, channel, language, app version and device; the app version
     * is left out while no context is set.
     */
    public String getCommonParams(Context context) {
        NewsSdk sdk = NewsSdk.INSTANCE;
        StringBuilder params = new StringBuilder();
        params.append("&pid=").append(sdk.getProductId());
        params.append("&ch=").append(sdk.channelId);
        params.append("&lan=").append(Uri.encode(Locale.getDefault().toString()));
        params.append("&osv=").append(Uri.encode(Build.VERSION.RELEASE));
        params.append("&model=").append(Uri.encode(Build.MODEL));
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                params.append("&v=").append(info.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params.toString();
    }
}
