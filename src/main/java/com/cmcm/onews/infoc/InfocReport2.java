package com.cmcm.onews.infoc;

/**
 * An action taken on a detail page (open original, share ...) and the news it was taken on.
 */
public class InfocReport2 extends InfocReport {

    public InfocReport2() {
        super("onews_action");
    }

    public void setAction(int action) {
        data.putInt("action", action);
    }

    public void setContentId(String contentId) {
        data.putString("contentid", contentId);
    }
}
