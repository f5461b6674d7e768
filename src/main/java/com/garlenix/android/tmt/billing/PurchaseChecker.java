/*
 * Connects billing events to the ad setting. A handler for the shared BillingProcessor turns ads
 * off when the ad-free or test product is bought or found owned, turns them on when it is consumed
 * or found not owned, and logs outcomes to analytics. Construction only builds the handler, and
 * listen must be called to register it. A handler registered after the processor's setup callbacks
 * have already fired misses onBillingInitializationSuccess and the ownership check that it starts.
 */
package com.garlenix.android.tmt.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;

import java.util.List;

public class PurchaseChecker {

    private static final String TAG = "PurchaseChecker";

    /**
     * The field initializer calls getInstance, which on first use creates the processor and starts
     * its billing connection.
     */
    private BillingProcessor billingProcessor = BillingProcessor.getInstance();
    private Activity mActivity;
    private TrackerStateManager mAppStateMgr;
    private BillingProcessor.IBillingHandler mBillingHandler;

    public PurchaseChecker(Activity activity) {
        this.mActivity = activity;
        // Each checker creates its own TrackerStateManager, through which all ad setting changes
        // go.
        this.mAppStateMgr = new TrackerStateManager(mActivity);
        initBillingHandler();
    }

    private void initBillingHandler() {
        mBillingHandler = new BillingProcessor.IBillingHandler() {

            @Override
            public void onBillingError(int errorCode, String errorMessage,
                                       String productId) {
                // errorCode is the raw billing client code, so it is compared against the matching
                // constant in BillingResponseCode.
                if (errorCode == BillingProcessor.BillingResponseCode.USER_CANCELED) {
                    Log.i(TAG, "User canceled purchasing of product " + productId);
                    FirebaseAnalyticsControl.getInstance(TrackMyTrip.getAppContext())
                            .logInAppPurchaseUserCanceled(productId);
                } else {
                    Log.e(TAG, "Purchasing of product " + productId
                            + " failed with error code=" + errorCode);
                    FirebaseAnalyticsControl.getInstance(TrackMyTrip.getAppContext())
                            .logInAppPurchaseError(errorCode, errorMessage, productId);
                }
            }

            @Override
            public void onBillingInitializationError(int errorCode,
                                                     String errorMessage) {
                Log.e(TAG, "Billing initialization failed with response code "
                        + errorCode);
                FirebaseAnalyticsControl.getInstance(TrackMyTrip.getAppContext())
                        .logInitInAppBillingService(errorCode, errorMessage);
            }

            // Success is logged with code 0. The ownership check follows, so the ad setting is
            // brought in line with purchases made earlier, for example on another install.
            @Override
            public void onBillingInitializationSuccess() {
                Log.d(TAG, "Billing initialized ");
                FirebaseAnalyticsControl.getInstance(TrackMyTrip.getAppContext())
                        .logInitInAppBillingService(0, BillingProcessor.ErrorReason.INIT_SUCCESS);

                // Check whether the ad-free product was already purchased.
                final String productId = AppProducts.getProductIdAdFree();
                billingProcessor.purchaseCheck(productId, new BillingProcessor.IPurchaseCheckCallback() {

                    @Override
                    public void isNotPurchased(String _productId) {
                        // Ads are turned back on whenever the product is not in the PURCHASED
                        // state, which includes while a purchase is still pending.
                        if (_productId.equals(productId)) {
                            mAppStateMgr.setShowAds(true);
                        }
                    }

                    @Override
                    public void isPurchased(String _productId) {
                        if (_productId.equals(productId)) {
                            mAppStateMgr.setShowAds(false);
                        }
                    }
                });
            }

            // A successful consume of the ad-free or test product turns ads back on. A failed one
            // is only logged to analytics, and the ad setting is left unchanged.
            @Override
            public void onProductConsumed(int errorCode, String productId) {
                if (errorCode == BillingProcessor.BillingResponseCode.OK) {
                    Log.d(TAG,"Consumed  product " + productId);
                    if (productId.equals(AppProducts.getProductIdAdFree())
                            || (productId.equals(AppProducts.getProductIdTestPurchase()))) {
                        mAppStateMgr.setShowAds(true);
                    }
                } else {
                    FirebaseAnalyticsControl.getInstance(TrackMyTrip.getAppContext())
                            .logInAppConsumptionError(errorCode, productId);
                }
            }

            // Only the ad-free and test products change the ad setting; any other product is just
            // logged.
            @Override
            public void onProductPurchased(String productId) {
                if (productId.equals(AppProducts.getProductIdAdFree())
                        || (productId.equals(AppProducts.getProductIdTestPurchase()))) {
                    mAppStateMgr.setShowAds(false);
                }
                Log.d(TAG, "Purchased product " + productId);

                FirebaseAnalyticsControl.getInstance(TrackMyTrip.getAppContext())
                        .logInAppPurchaseSuccess(productId);
            }

            // Only logs the owned products; the ad setting is decided by the ownership check
            // started in onBillingInitializationSuccess.
            @Override
            public void onPurchaseHistoryRestored(List<InAppPurchase> products) {
                if (products != null) {
                    for (InAppPurchase product : products) {
                        Log.d(TAG, "Owned Managed Product: "
                                + product.getProductId());
                    }
                }
            }
        };
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread, and does nothing when there
     * is no activity.
     */
    private void showToast(String msg) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Calling this twice registers the same handler twice, so every event would be handled twice.
     * Nothing here unregisters the handler.
     */
    public void listen() {
        if (billingProcessor != null) {
            this.billingProcessor.registerBillingHandler(mBillingHandler);
        }
    }
}
