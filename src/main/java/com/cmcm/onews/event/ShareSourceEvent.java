package com.cmcm.onews.event;

/**
 * A share started; the source tells from where (1 the toolbar button).
 */
public class ShareSourceEvent extends NewsEvent {
    private final int source;

    public ShareSourceEvent(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
