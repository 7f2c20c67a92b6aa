// Stand-in for the in-app billing purchase record (Purchase): here only the item asked for, handed back
// with the failed result of the billing stand-in.
package com.android.vending.billing.util;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
