// Stand-in for the app wall SDK's MarketLoaderProvider (served by no registry): its loader never finds an offer.
package appwall.market.core;

import android.content.Context;

import nativesdk.ad.common.modules.activityad.loader.BaseLoaderInterface;

public final class MarketLoaderProvider {

    private MarketLoaderProvider() {
    }

    public static BaseLoaderInterface getLoader(Context context) {
        return new BaseLoaderInterface() {
            @Override
            public void start() {
                // no app wall service: there is nothing to load
            }
        };
    }
}
