/*
 * Immutable pair of a product ID and a purchase token, which BillingProcessor records for each
 * owned or newly bought product and passes to its handlers.
 */
package com.garlenix.android.tmt.billing;

public class InAppPurchase {

    private final String productId;
    private final String purchaseToken;

    public InAppPurchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
