package com.cmcm.onews.sdk;

/**
 * Holds the product name that NewsSdk.setProductName set.
 */
public class ProductNameProvider {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
