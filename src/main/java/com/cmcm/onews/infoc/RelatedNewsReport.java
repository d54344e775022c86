package com.cmcm.onews.infoc;

/**
 * A related news under a detail page: type 1 shown, type 2 clicked.
 */
public class RelatedNewsReport extends InfocReport {
    public static final int TYPE_SHOW = 1;
    public static final int TYPE_CLICK = 2;

    public RelatedNewsReport() {
        super("onews_related");
    }

    public RelatedNewsReport setType(int type) {
        data.putInt("type", type);
        return this;
    }

    public RelatedNewsReport setContentId(String contentId) {
        data.putString("contentid", contentId);
        return this;
    }

    public RelatedNewsReport setTime(int seconds) {
        data.putInt("time", seconds);
        return this;
    }
}
