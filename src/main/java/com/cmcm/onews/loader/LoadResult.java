package com.cmcm.onews.loader;

import com.cmcm.onews.model.NewsDetailResult;

/**
 * The outcome of a detail load: the server's response, or no response when there was no network.
 */
public class LoadResult {
    public final NewsDetailResult response;
    private final boolean noNetwork;

    LoadResult(NewsDetailResult response, boolean noNetwork) {
        this.response = response;
        this.noNetwork = noNetwork;
    }

    public boolean isNoNetwork() {
        return noNetwork;
    }
}
