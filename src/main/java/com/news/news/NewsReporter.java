package com.news.news;

import com.news.session.INewsBridge;
import com.news.session.SessionManager;

/**
 * Hands news reports to the host's bridge.
 */
public class NewsReporter {

    /**
     * A news item of the given type came into view; position is the item's place in its list.
     */
    public static void reportShow(short position, String newsType) {
        INewsBridge bridge = SessionManager.getInstance().getBridge();
        if (bridge != null) {
            bridge.reportNewsShow((byte) 0, newsType, (byte) 0, (byte) 0, position, "");
        }
    }
}
