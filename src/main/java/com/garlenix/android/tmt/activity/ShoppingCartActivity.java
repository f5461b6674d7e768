/*
 * Lists the in-app products the user can still buy, prices them from the shared billing processor,
 * and starts a purchase when a buyable row is clicked. A billing handler is registered in onCreate
 * and removed in onDestroy; its initialization-success and purchase callbacks rebuild the list
 * through initPurchaseItems, which onStart and onResume also call. Each rebuild attaches a new
 * layout manager and adapter to the same mPurchaseItems list and then clears and refills it.
 * mSelectedProductId carries the product the user picked into the purchase callback, where it
 * tells a debug test purchase apart from others.
 */
package com.garlenix.android.tmt.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;
import com.garlenix.android.tmt.apapter.PurchaseItemViewHolder;
import com.garlenix.android.tmt.apapter.PurchaseItemsRecyclerAdapter;
import com.garlenix.android.tmt.billing.AppProducts;
import com.garlenix.android.tmt.billing.BillingProcessor;
import com.garlenix.android.tmt.billing.InAppPurchase;
import com.garlenix.android.tmt.billing.SkuDetails;
import com.garlenix.android.tmt.model.PurchaseItem;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends AppCompatActivity implements PurchaseItemViewHolder.IPurchaseItemVHClicks {
    private static final String LOG_TAG = ShoppingCartActivity.class.getSimpleName();

    /**
     * Product id of the informational row shown when nothing is left to buy; that row is always
     * marked unbuyable.
     */
    private static final String PRODUCT_ID_NO_ITEMS = "noitems_available";
    /**
     * Value of mSelectedProductId when no purchase is pending; set on every list rebuild and after
     * each purchase callback.
     */
    private static final String PRODUCT_ID_NOTHING_SELECTED = "nothing_selected";

    private BillingProcessor mBillingProcessor;
    private BillingProcessor.IBillingHandler mBillingHandler;
    private boolean readyToPurchase;
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;
    private TrackerStateManager mTrackerStateMgr;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PurchaseItemsRecyclerAdapter mRecyclerViewAdapter;
    private List<PurchaseItem> mPurchaseItems;
    private Toolbar mToolbar;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * The product the user actually clicked. On debug builds the billing call uses the test id
     * instead, so onProductPurchased compares against this to recognise the ad-free purchase.
     */
    private String mSelectedProductId;

    /**
     * Fetches the shared billing processor and remote config instances at construction, before
     * onCreate, so no views are touched here.
     */
    public ShoppingCartActivity() {
        mBillingProcessor = BillingProcessor.getInstance();
        readyToPurchase = false;
        mPurchaseItems = new ArrayList<>();
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
    }



    /**
     * Called from onStart, onResume and the billing success and purchase callbacks, so one visible
     * start can run it more than once. The ad-free row is added only while getSowAds is true, and
     * its price comes from the billing SKU details. Otherwise the list gets a single row saying
     * nothing is left.
     */
    private void initPurchaseItems() {
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView = findViewById(R.id.shoppingItemsList);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerViewAdapter = new PurchaseItemsRecyclerAdapter(this, mPurchaseItems, this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // Clear previous list
        mPurchaseItems.clear();
        mSelectedProductId = PRODUCT_ID_NOTHING_SELECTED;

        if (mTrackerStateMgr.getSowAds()) {
            // User don't have the adfree in-app purchased yet - add it to the list
            String productId = AppProducts.getProductIdAdFree();
            PurchaseItem purchaseAdfreeItem = new PurchaseItem(productId);
            purchaseAdfreeItem.setTitle(getString(R.string.purchasing_product_adfree));
            purchaseAdfreeItem.setImageResourceId(R.drawable.no_ads);
            purchaseAdfreeItem.setDescription(getString(R.string.purchasing_product_adfree_desc));
            purchaseAdfreeItem.setDetailedDescription("Some test description with more details");

            String price = "-";

            // Example: billing missing, not initialized, or returning no listing details for the
            // product each give the not-available text as price and mark the row unbuyable.
            // onPurchaseItemClick then refuses the click.
            if (mBillingProcessor != null && mBillingProcessor.isInitialized()) {
                SkuDetails details = mBillingProcessor.getPurchaseListingDetails(productId);
                if (details != null) {
                    price = details.getPrice();
                } else {
                    purchaseAdfreeItem.setCanBuy(false);
                    price = getString(R.string.purchasing_not_available);
                }
            } else {
                purchaseAdfreeItem.setCanBuy(false);
                price = getString(R.string.purchasing_not_available);
            }
            purchaseAdfreeItem.setPrice(price);
            mPurchaseItems.add(purchaseAdfreeItem);
        }

        // Reached when getSowAds is false, so the user sees an explanation instead of an empty
        // list.
        if (mPurchaseItems.size() == 0)
        {
            // No items available - user already has all available purchases
            PurchaseItem noItemAvailable = new PurchaseItem(PRODUCT_ID_NO_ITEMS);
            noItemAvailable.setTitle(getString(R.string.purchasing_product_empty_stock));
            noItemAvailable.setDescription(getString(R.string.purchasing_product_empty_stock_desc));
            noItemAvailable.setCanBuy(false);
            mPurchaseItems.add(noItemAvailable);
        }
    }

    /**
     * Closes the screen directly, the same as the toolbar home button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackMyTrip.checkScreen(this);
        setContentView(R.layout.activity_shopping_cart);
        // Must follow setContentView, since setupToolbar looks up the toolbar in the inflated
        // layout.
        setupToolbar();

        mTrackerStateMgr = new TrackerStateManager(this);
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(this);




            // Kept in a field so onDestroy can unregister the same handler instance that is
            // registered below.
            mBillingHandler = new BillingProcessor.IBillingHandler() {
                @Override
                public void onBillingInitializationSuccess() {
                    refreshPurchaseItems();
                    setReadyToPurchase(true);
                }

                @Override
                public void onBillingInitializationError(int errorCode, String errorMessage) {
                    // Code 0 is ignored. Any other code logs and shows a snackbar that stays until
                    // closed.
                    if (errorCode != 0) {
                        // Handle error
                        Log.e(getLogTag(),"Initialization of billing service failed");
                        showInfiniteSnackbarTextFor(getString(R.string.purchasing_not_available));
                    }
                }

                @Override
                public void onBillingError(int errorCode, String cause, String productId) {
                    // Codes 2, -1, -3 and 3 show the persistent not-available message, and 1 shows
                    // a short cancelled message. Any other code shows nothing.
                    switch (errorCode)
                    {
                        case 2:
                        case -1:
                        case -3:
                        case 3:
                            showInfiniteSnackbarTextFor(getString(R.string.purchasing_not_available));
                            break;
                        case 1:
                            showSnackbarTextFor(getString(R.string.purchasing_purchase_canceled));
                            break;

                    }
                }

                @Override
                public void onProductConsumed(int resultCode, String productNotConsumed) {
                    // A nonzero result is only logged; the list is not rebuilt here.
                    if (resultCode != 0)
                        Log.e(getLogTag(),"Failed to consume product: " + productNotConsumed);
                }

                @Override
                public void onProductPurchased(String productId) {
                    // Example: on a debug build, clicking ad-free sets the selection to the
                    // ad-free id but buys the test id. This callback then receives the test id,
                    // the selection matches ad-free, and the thanks message shows. A test purchase
                    // with any other selection shows nothing.
                    if (productId.equals(AppProducts.getProductIdAdFree()) || (productId.equals(AppProducts.getProductIdTestPurchase()) && getSelectedProductId().equals(AppProducts.getProductIdAdFree()))) {
                        showSnackbarTextFor(getString(R.string.purchasing_thanks_adfree));
                    }
                    // The selection is cleared and the list rebuilt from current state after every
                    // purchase, whatever the product.
                    setSelectedProductId(PRODUCT_ID_NOTHING_SELECTED);
                    refreshPurchaseItems();
                }

                @Override
                public void onPurchaseHistoryRestored(List<InAppPurchase> purchases) {
                    // Restored purchases are only logged. Nothing in the list changes here.
                    if (purchases != null) {
                        for (InAppPurchase purchase :
                                purchases) {
                            Log.d(getLogTag(), "Owned Managed Product: " + purchase.getProductId());
                        }
                    }
                }
            };

            // Paired with the unregister call in onDestroy.
            if (mBillingProcessor != null)
                mBillingProcessor.registerBillingHandler(mBillingHandler);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shopping_cart, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registration using the same handler instance.
        if (mBillingProcessor != null)
            mBillingProcessor.unregisterBillingHandler(mBillingHandler);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            // Consumes every owned purchase whose id is "adfree" or the test id. It then falls
            // through to default, which only breaks, and the method returns the superclass result.
            case R.id.action_consume_adfree:
                List<InAppPurchase> purchases = mBillingProcessor.getInAppPurchases();
                for (InAppPurchase purchase: purchases) {
                    if (purchase.getProductId().equals("adfree") || purchase.getProductId().equals("android.test.purchased")) {
                        mBillingProcessor.consumePurchase(purchase.getProductId());
                    }
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The consume action is hidden on every menu preparation.
        MenuItem consumeItem = menu.findItem(R.id.action_consume_adfree);
        consumeItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPurchaseItemClick(PurchaseItem item) {
        Log.d(getLogTag(), "Clicked on purchase item " + item.getTitle());
        // One check covers billing being missing or uninitialized and rows marked unbuyable. That
        // includes both the not-available ad-free row and the nothing-left row, so each of these
        // clicks gets the persistent snackbar.
        if (mBillingProcessor == null || !mBillingProcessor.isInitialized() || !item.canBuy()) {
            showInfiniteSnackbarTextFor(getString(R.string.purchasing_not_available));
        } else {
            String productId = item.getProductId();

            // Only the ad-free product starts a purchase; clicks on any other buyable id do
            // nothing.
            if (productId.equals(AppProducts.getProductIdAdFree())) {
                // Purchase AdFree upgrade
                mSelectedProductId = productId;
                // Use test purchase instead on debug version to avoid payment when testing
                if (TrackMyTrip.isDebugVerison()) {
                    productId = AppProducts.getProductIdTestPurchase();
                }
                // The selection was stored before this call, so onProductPurchased can map a test
                // id back to ad-free.
                mBillingProcessor.purchase(this, productId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the list whether or not billing is initialized. When it is not, a long snackbar
        // explains this and the ad-free row shows as not available.
        if (mBillingProcessor.isInitialized()) {
            readyToPurchase = true;
        } else {
            // Update activity title explaining no in-app purchases possible
            showSnackbarText(getString(R.string.purchasing_service_not_available));
        }

        initPurchaseItems();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilds only when billing is ready. onResume, which follows onStart, rebuilds again
        // regardless.
        if (mBillingProcessor != null && mBillingProcessor.isInitialized()) {
            readyToPurchase = true;
            initPurchaseItems();
        }
    }

    private String getSelectedProductId() {
        return mSelectedProductId;
    }

    private void setSelectedProductId(String productId) {
        mSelectedProductId = productId;
    }

    private void setReadyToPurchase(boolean value) {
        readyToPurchase = value;
    }

    /**
     * Same as initPurchaseItems; used by the billing callbacks.
     */
    private void refreshPurchaseItems() { initPurchaseItems(); }

    private void showSnackbarTextFor(String text) {
        showSnackbarText(text);
    }

    private void showInfiniteSnackbarTextFor(String text) {
        showSnackbarTextInfinite(text);
    }

    private static String getLogTag() {
        return LOG_TAG;
    }
    /**
     * Skips action bar setup when the layout has no toolbar with this id.
     */
    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar_cart);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.purchasing_activity_title);
        }
    }

    private void showSnackbarText(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.shoppingActivityLayout), text, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * The snackbar stays until the user taps the close action, which dismisses it only if it is
     * still shown.
     */
    private void showSnackbarTextInfinite(final String text) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.shoppingActivityLayout), text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.snackbar_action_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar  != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
        });
        snackbar.show();
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
