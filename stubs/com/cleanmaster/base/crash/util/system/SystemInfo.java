// Stand-in for the crash-reporter SDK's system info holder (a vendor SDK that no package registry
// serves). It keeps the product id that crash files name.
package com.cleanmaster.base.crash.util.system;

public class SystemInfo {
    private static ProductId productId;

    public static void setProductId(ProductId id) {
        productId = id;
    }

    public static ProductId getProductId() {
        return productId;
    }
}
