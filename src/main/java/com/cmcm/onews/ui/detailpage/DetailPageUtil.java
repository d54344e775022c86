package com.cmcm.onews.ui.detailpage;

import android.text.TextUtils;

import com.cmcm.onews.model.ONews;

/**
 * How a detail page treats a news by its kind.
 */
public class DetailPageUtil {

    public static boolean isVideoNews(ONews news) {
        return news != null && news.isVideo();
    }

    /**
     * A video's page shows only related videos and has a placeholder for none, so an empty
     * related list is a result for it, not a failure.
     */
    public static boolean allowsEmptyRelated(ONews news) {
        return isVideoNews(news);
    }

    /**
     * Action 0x08 opens the one-page detail with the original page in it (the flux page); action
     * 0x02 opens it with the article the server sent.
     */
    public static boolean isFluxNews(ONews news) {
        return news != null && actionOf(news) == 8;
    }

    /** The flux page asks the original page for the reader's font size; that needs its URL. */
    public static boolean isFontSizeEnabled(ONews news) {
        return news != null && !TextUtils.isEmpty(news.getOriginalUrl());
    }

    /** The action as NewsUISdk.openNews reads it, hex with or without "0x"; -1 if unreadable. */
    static int actionOf(ONews news) {
        String action = news.getAction();
        try {
            return Integer.parseInt(action.startsWith("0x") ? action.substring(2) : action, 16);
        } catch (Exception e) {
            return -1;
        }
    }
}
