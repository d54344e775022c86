package com.cmcm.onews.loader;

import com.cmcm.onews.model.NewsDetailResult;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsResponseHeader;

import java.util.List;

/**
 * The related news the server sent, and the header of its response; no news when the load
 * failed.
 */
public class RelatedLoadResult {
    private final NewsDetailResult response;

    RelatedLoadResult(NewsDetailResult response) {
        this.response = response;
    }

    public List<ONews> getRelatedNews() {
        return response.getNewsList();
    }

    public ONewsResponseHeader getHeader() {
        return response.getHeader();
    }
}
