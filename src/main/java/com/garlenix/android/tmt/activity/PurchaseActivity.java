/*
 * Lets the user buy, inspect and (in debug builds) consume a single ad-free in-app product through
 * the anjlab BillingProcessor. onCreate builds the processor, and its handler callbacks refresh
 * the status text and switch ads on or off through TrackerStateManager. Button clicks in onClick
 * are ignored until onBillingInitialized sets readyToPurchase. A purchase leaves the activity and
 * comes back through onActivityResult, which hands the result to bp, which then calls
 * onProductPurchased. onDestroy releases the processor.
 */
package com.garlenix.android.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.material.snackbar.Snackbar;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;

public class PurchaseActivity extends AppCompatActivity {
    private static final String ACTIVITY_NUMBER = "activity_num";

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    private static final String LOG_TAG = PurchaseActivity.class.getSimpleName();

    // PRODUCT & SUBSCRIPTION IDS
    private static String PRODUCT_ID = "adfree";

    /**
     * Created in onCreate and released in onDestroy; updateTextViews, onClick and onActivityResult
     * all assume it is non-null.
     */
    private BillingProcessor bp;
    /**
     * Becomes true only in onBillingInitialized and is never reset; onClick shows a "not
     * initialized" snackbar and does nothing else while it is false.
     */
    private boolean readyToPurchase = false;
    private TrackerStateManager mTrackerStateMgr;

    public static String getLicenseKey() {
        return LICENSE_KEY;
    }

    public static String getMerchantId() {
        return MERCHANT_ID;
    }

    private void showSnackbarText(String text) {
        Snackbar.make(findViewById(R.id.purchaseLayout),
                text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Unlike showSnackbarText, this snackbar stays up until the user taps its close action, so a
     * billing error message is not missed.
     */
    private void showSnackbarTextInfinite(String text) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.purchaseLayout),
                text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.snackbar_action_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar != null && snackbar.isShown()) snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    private void updateTextViews() {
        TextView productIdTextView = (TextView) findViewById(R.id.productIdTextView);

        // The second %s is an empty string or a space plus the localized "not" word, chosen by
        // bp.isPurchased for PRODUCT_ID. Every other piece is a localized resource.
        String str = String.format("%s "+getResources().getString(R.string.purchasing_is)+"%s "+getResources().getString(R.string.purchasing_purchased),
                getResources().getString(R.string.purchasing_product_adfree),
                bp.isPurchased(PRODUCT_ID) ? "" : " "+getResources().getString(R.string.purchasing_not));

        productIdTextView.setText(str);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bp gets the result first. The default handling runs only when bp.handleActivityResult
        // returns false.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back ends the activity directly with finish() instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dispatches by view id to the three purchase buttons; any other id falls through the switch
     * with no effect.
     */
    public void onClick(View v) {
        if (!readyToPurchase) {
            showSnackbarText(getString(R.string.purchasing_billing_not_initialized));
            return;
        }
        switch (v.getId()) {

            // Consuming the owned item lets the same product be bought again, which is why this
            // button is shown only in debug builds.
            case R.id.consumeButton:
                Boolean consumed = bp.consumePurchase(PRODUCT_ID);
                updateTextViews();

                if (consumed) {
                    showSnackbarText(getString(R.string.purchasing_product_consumed));
                }

                // Ads are switched back on whether or not consumePurchase returned true.
                mTrackerStateMgr.setShowAds(true);
                break;

            case R.id.purchaseButton:
                // This only starts the purchase flow; the outcome arrives later through
                // onActivityResult and then onProductPurchased.
                bp.purchase(this, PRODUCT_ID);
                break;

            case R.id.productDetailsButton:
                SkuDetails product = bp.getPurchaseListingDetails(PRODUCT_ID);
                // Null details, for example when the listing could not be fetched, produce a
                // failure message instead of a price.
                String details = (product != null) ? getString(R.string.purchasing_product_adfree)+": "+product.priceText : getString(R.string.purchasing_failed_to_load_details);
                showSnackbarText(details);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackMyTrip.checkScreen(this);
        setContentView(R.layout.activity_purchase);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.purchasing_activity_title);

        mTrackerStateMgr = new TrackerStateManager(this);

        // PRODUCT_ID is static, so in a debug build this swap to the test product id stays in
        // effect for every later use in the process.
        if (TrackMyTrip.isDebugVerison())
            PRODUCT_ID = "android.test.purchased";

        // The null check keeps onCreate working with a layout that has no consume button.
        View v = findViewById(R.id.consumeButton);
        if (v != null) {
            v.setVisibility(TrackMyTrip.isDebugVerison() ? View.VISIBLE : View.GONE);
        }

        // Only a warning: the processor is still created below, and its callbacks report any later
        // failure.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showSnackbarText(getString(R.string.purchasing_service_not_available));
        }

        bp = new BillingProcessor(
                this,
                LICENSE_KEY,
                MERCHANT_ID,
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        showSnackbarText(getString(R.string.purchasing_thanks_adfree));
                        updateTextViews();
                        // The thanks message and refresh happen for any product id, but ads are
                        // turned off only when the id matches PRODUCT_ID.
                        if (productId.equals(PRODUCT_ID)) {
                            mTrackerStateMgr.setShowAds(false);
                        }
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // Debug builds show the raw error code in a short-lived toast; release
                        // builds show a localized message that stays until it is closed.
                        if (TrackMyTrip.isDebugVerison())
                            showToast("onBillingError: " + Integer.toString(errorCode));
                        else
                            showSnackbarTextInfinite(getString(R.string.purchasing_error));
                    }

                    @Override
                    public void onBillingInitialized() {
                        if (TrackMyTrip.isDebugVerison())
                            showToast("onBillingInitialized");
                        readyToPurchase = true;
                        updateTextViews();
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        if (TrackMyTrip.isDebugVerison())
                            showToast("onPurchaseHistoryRestored");

                        // Owned products and subscriptions are only logged here; updateTextViews
                        // then reads the restored state through bp.isPurchased.
                        for (String sku : bp.listOwnedProducts()) {
                            Log.d(LOG_TAG ,"Owned Managed Product: " + sku);
                        }
                        for (String sku : bp.listOwnedSubscriptions()) {
                            Log.d(LOG_TAG ,"Owned Subscription: " + sku);
                        }
                        updateTextViews();
                    }
                });
        TrackMyTrip.checkScreen(this);
    }

    @Override
    public void onDestroy() {
        // bp may still be null if onCreate did not reach its construction.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed to super so default handling
        // runs as well.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the status text current after returning from the
        // purchase flow; bp was already set in onCreate.
        updateTextViews();
    }
}
