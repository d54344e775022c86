package com.cmcm.cmadsdk.adsdk;

/**
 * What happened to an ad, for the SDK's event reports.
 */
public final class AdReport {

    private AdReport() {
    }

    public enum Event {
        REQUEST,
        LOADED,
        FAILED,
        IMPRESSION,
        CLICK
    }
}
