package com.cmcm.onews.infoc;

/**
 * Keeps the session time of the last detail page and reports related news shown and clicked
 * under it.
 */
public class InfocManager {
    private static final InfocManager INSTANCE = new InfocManager();

    private volatile long session;

    public static InfocManager getInstance() {
        return INSTANCE;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void reportRelatedShow(String contentId) {
        report(RelatedNewsReport.TYPE_SHOW, contentId);
    }

    public void reportRelatedClick(String contentId) {
        report(RelatedNewsReport.TYPE_CLICK, contentId);
    }

    private void report(int type, String contentId) {
        RelatedNewsReport report = new RelatedNewsReport().setType(type).setContentId(contentId)
                .setTime((int) (System.currentTimeMillis() / 1000));
        report.setSession(session);
        report.report();
    }
}
