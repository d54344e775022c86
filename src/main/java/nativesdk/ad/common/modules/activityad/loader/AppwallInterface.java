package nativesdk.ad.common.modules.activityad.loader;

import android.content.Context;

/**
 * What the app wall module offers the host app: the loader of its market page.
 */
public interface AppwallInterface {
    BaseLoaderInterface getMarketLoader(Context context);
}
