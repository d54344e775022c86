package com.cmcm.onews.loader;

import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.transport.ONewsHttpClient;
import com.cmcm.onews.util.BackgroundThread;
import com.cmcm.onews.util.NetworkUtil;

/**
 * Loads the detail of the news in the params on the background thread and hands the result to
 * onLoadResultInBackground there. Without a network no request is made.
 */
public class DetailLoader {

    public void load(final NewsLoadParams params) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isNetworkConnected(NewsSdk.INSTANCE.getContext())) {
                    onLoadResultInBackground(new LoadResult(null, true));
                    return;
                }
                onLoadResultInBackground(new LoadResult(
                        ONewsHttpClient.getInstance().requestNewsLoad(params, false), false));
            }
        });
    }

    /** Subclasses take the result here; this logs it. */
    protected void onLoadResultInBackground(LoadResult result) {
        if (SdkLogger.DEBUG) {
            SdkLogger.debug("[DetailLoader] " + (result.isNoNetwork() ? "no network"
                    : result.response.getNewsList().size() + " news"));
        }
    }
}
