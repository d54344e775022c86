package com.cmcm.onews.ui.detailpage;

import com.cmcm.onews.model.ONews;

/**
 * How a detail page treats a news by its kind.
 */
public class DetailPageUtil {

    public static boolean isVideoNews(ONews news) {
        return news != null && news.isVideo();
    }

    /** A video shows its duration on its related row. */
    public static boolean hasVideoDuration(ONews news) {
        return isVideoNews(news);
    }

    /**
     * A video's page shows only related videos and has a placeholder for none, so an empty
     * related list is a result for it, not a failure.
     */
    public static boolean allowsEmptyRelated(ONews news) {
        return isVideoNews(news);
    }
}
