package com.cmcm.onews.sdk;

import android.content.Context;

import com.cmcm.onews.transport.ONewsHttpClient;

/**
 * Host hooks that NewsSdk.setInitializer installs: setup, request outcomes and read reports.
 */
public interface SdkListener {

    void init(Context context);

    ONewsHttpClient.IHttpTracer getTracer();

    void onSuccess(String requestName, int elapsedMillis, String commonParams);

    void onFailure(String requestName, int elapsedMillis, int statusCode, int errorCode, String commonParams);

    void onNewsRead(int category, long duration, String contentId, short networkType, String title);
}
