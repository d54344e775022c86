package com.cmcm.onews.infoc;

/**
 * The app was entered from a push notification.
 */
public class PushEntryReport extends InfocReport {

    public PushEntryReport() {
        super("onews_push_entry");
    }

    public void setFrom(int from) {
        data.putInt("from", from);
    }
}
