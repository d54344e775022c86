package com.cmcm.onews.model;

/**
 * Product values the SDK uses until the host sets its own.
 */
public class ProductDefaults {
    public static final String DEFAULT_NAME = "browser";
}
