package com.cmcm.onews.sdk;

/**
 * Holds the product id that NewsSdk.setProductId set.
 */
public class ProductIdProvider {
    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
