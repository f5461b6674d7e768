/*
 * Thin read-only wrapper around the billing library's SkuDetails that passes each getter through
 * to the wrapped object. BillingProcessor.getPurchaseListingDetails creates a new wrapper on each
 * call, and getOrigSkuDetails returns the library object itself.
 */
package com.garlenix.android.tmt.billing;

public class SkuDetails {

    private final com.android.billingclient.api.SkuDetails origSkuDetails;

    /**
     * Reachable only through build. A null argument is accepted, but every getter except
     * getOrigSkuDetails would then throw a NullPointerException.
     */
    private SkuDetails(com.android.billingclient.api.SkuDetails skuDetails) {
        this.origSkuDetails = skuDetails;
    }

    public static SkuDetails build(com.android.billingclient.api.SkuDetails skuDetails) {
        return new SkuDetails(skuDetails);
    }

    public String getDescription() {
        return origSkuDetails.getDescription();
    }

    public com.android.billingclient.api.SkuDetails getOrigSkuDetails() {
        return origSkuDetails;
    }

    public String getPrice() {
        return origSkuDetails.getPrice();
    }

    public String getPriceCurrencyCode() {
        return origSkuDetails.getPriceCurrencyCode();
    }

    /**
     * The product ID is the library's SKU string, which is the same key that BillingProcessor uses
     * in mSkuMap.
     */
    public String getProductId() {
        return origSkuDetails.getSku();
    }

    public String getTitle() {
        return origSkuDetails.getTitle();
    }

    public String getType() {
        return origSkuDetails.getType();
    }
}
