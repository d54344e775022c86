package com.cmcm.onews.sdk;

/**
 * Holds the hex product id that NewsSdk.setProductIdHex set.
 */
public class ProductIdHexProvider {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
