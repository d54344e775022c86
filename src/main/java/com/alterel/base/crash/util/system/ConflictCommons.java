package com.alterel.base.crash.util.system;

/**
 * Holds which product this process belongs to, for the crash log header.
 */
public class ConflictCommons {
    private static ProductId productId;

    public static void setProductId(ProductId id) {
        productId = id;
    }

    public static ProductId getProductId() {
        return productId;
    }
}
