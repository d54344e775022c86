package com.cmcm.onews.loader;

import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.transport.NewsRequest;
import com.cmcm.onews.transport.ONewsHttpClient;
import com.cmcm.onews.util.BackgroundThread;

/**
 * Loads the news related to one news on the background thread and hands the result to
 * onLoadResultInBackground there.
 */
public class RelatedNewsLoader {

    public void load(final RelatedLoadParams params) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                NewsRequest request = NewsRequest.createRelatedRequest();
                request.setScenarioId(params.getScenario().hexId());
                request.setTag(params.getScenario().getTag());
                request.setIds(params.getContentId());
                request.setCategory(params.getLevel());
                onLoadResultInBackground(params, new RelatedLoadResult(
                        ONewsHttpClient.getInstance().requestNewsList(params.getScenario(), request)));
            }
        });
    }

    /** Subclasses take the result here; this logs it. */
    protected void onLoadResultInBackground(RelatedLoadParams params, RelatedLoadResult result) {
        if (SdkLogger.DEBUG) {
            SdkLogger.debug("[RelatedNewsLoader] " + params.getContentId() + ": "
                    + result.getRelatedNews().size() + " news");
        }
    }
}
