/*
 * Holds the in-app product IDs. getProductIds lists only the ad-free product, which is what
 * BillingProcessor looks up at startup; the test purchase ID is not in that list.
 */
package com.garlenix.android.tmt.billing;

public class AppProducts {

    public static final String PRODUCT_ID_AD_FREE = "adfree";
    public static final String PRODUCT_ID_TEST_PURCHASE = "android.test.purchased";

    public static String[] getProductIds() {
        return new String[]{
                PRODUCT_ID_AD_FREE
        };
    }

    public static String getProductIdAdFree() {
        return PRODUCT_ID_AD_FREE;
    }

    public static String getProductIdTestPurchase() {
        return PRODUCT_ID_TEST_PURCHASE;
    }
}
