package com.cmcm.onews.infoc;

/**
 * Where a detail page was opened from.
 */
public class ActivityFromReport extends InfocReport {

    public ActivityFromReport() {
        super("onews_activity_from");
    }

    public ActivityFromReport setFrom(int from) {
        data.putInt("from", from);
        return this;
    }
}
