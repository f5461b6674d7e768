/*
 * Wraps the Play Billing client as a lazily created singleton that starts connecting as soon as it
 * is constructed. It loads product details and owned purchases, runs the purchase and consume
 * flows, and passes every result to each registered IBillingHandler. A successful setup triggers
 * initProducts and initPurchases, which fill shared state keyed by product ID: mSkuMap,
 * mPurchaseMap and the mInAppPurchases list. purchase stores mCurrentPurchaseId before it launches
 * the flow; onPurchasesUpdated uses that ID to choose which purchase to verify, acknowledge and
 * report, then resets it. Handlers are notified only at the moment a callback fires, so a handler
 * registered later gets nothing replayed.
 */
package com.garlenix.android.tmt.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garlenix.android.tmt.TrackMyTrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingProcessor implements PurchasesUpdatedListener {

    private static final String TAG = "BillingProcessor";

    // The ID string that is set when a purchase is initiated, which is used when called back when
    // purchase gets finalized.
    private static final String PURCHASE_ID_NOT_SET = "purchase_id_not_set";
    /**
     * Stays equal to the sentinel unless a billing flow has been launched. handlePurchases acts
     * only on a product whose ID equals this value, so updates that arrive with no flow started
     * are ignored.
     */
    private String mCurrentPurchaseId = PURCHASE_ID_NOT_SET;

    /**
     * Every details list that initProducts receives is appended here, and mSkuMap indexes the
     * entries by SKU for purchase and getPurchaseListingDetails.
     */
    private final List<com.android.billingclient.api.SkuDetails> mSkuList = new ArrayList<>();
    private final Map<String, com.android.billingclient.api.SkuDetails> mSkuMap = new HashMap<>();
    /**
     * mPurchaseMap holds one Purchase per product ID, which consumePurchase needs for its token.
     * mInAppPurchases is the parallel list handed to handlers.
     */
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();
    private final List<InAppPurchase> mInAppPurchases = new ArrayList<>();
    private final String mLicenseKey;
    private final String mMerchantId;
    private Context mContext;
    private BillingClient mBillingClient;
    /**
     * Set by the connection callbacks and also forced to true by isInitialized whenever the client
     * reports it is ready.
     */
    private boolean mBillingServiceConnected = false;

    /**
     * Notified in registration order. A handler added twice is called twice, because
     * registerBillingHandler does not check for duplicates.
     */
    private List<IBillingHandler> mSubscribedBillingHandlers = new ArrayList<>();

    private static BillingProcessor INSTANCE = null;

    /**
     * Calls initialize, which starts the asynchronous connection at once. Setup callbacks
     * therefore reach only the handlers that are registered by the time they fire.
     */
    private BillingProcessor(Context context,
            String licenseKey, String merchantId, String[] skuList) {
        mLicenseKey = licenseKey;
        mMerchantId = merchantId;
        mContext = context;
        initialize(skuList);
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId);
        void onPurchaseHistoryRestored(List<InAppPurchase> products);
        void onBillingError(int errorCode, String errorMessage, String productId);
        void onBillingInitializationError(int errorCode, String errorMessage);
        void onProductConsumed(int errorCode, String productId);
        void onBillingInitializationSuccess();
    }

    /**
     * Uses the same numbering as the billing client's response codes, so the raw codes that
     * handlers receive from onBillingError and onProductConsumed can be compared with these
     * constants directly.
     */
    public interface BillingResponseCode {
        /**
         * Success
         */
        int OK = 0;
        /**
         * User pressed back or canceled a dialog
         */
        int USER_CANCELED = 1;
        /**
         * Billing API version is not supported for the type requested
         */
        int BILLING_UNAVAILABLE = 3;
        /**
         * Requested product is not available for purchase
         */
        int ITEM_UNAVAILABLE = 4;
        /**
         * Invalid arguments provided to the API. This error can also indicate that
         * the application was not correctly signed or properly set up for in-app
         * billing in Google Play, or does not have the necessary permissions in its
         * manifest
         */
        int DEVELOPER_ERROR = 5;
        /**
         * Fatal error during the API action
         */
        int ERROR = 6;
        /**
         * Failure to purchase since item is already owned
         */
        int ITEM_ALREADY_OWNED = 7;
        /**
         * Failure to consume since item is not owned
         */
        int ITEM_NOT_OWNED = 8;

        int SERVICE_UNAVAILABLE = 2;
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_TIMEOUT = -3;
    }

    /**
     * Passed as the errorMessage argument of handler callbacks. PurchaseChecker also logs
     * INIT_SUCCESS when initialization succeeds.
     */
    public interface ErrorReason {
        String INIT_SUCCESS = "InitSuccess";
        String UNKNOWN_ERROR = "UnknownError";
        String INVALID_SIGNATURE = "InvalidSignature";
        String BILLING_SETUP_FAILED = "BillingSetupFailed";
        String INIT_PRODUCTS_FAILED = "InitProductsFailed";
    }

    public static BillingProcessor getInstance() {
        if (INSTANCE == null) {
            // The first call builds the instance with the application context and the product IDs
            // from AppProducts, which starts the billing connection. Later calls return that same
            // instance.
            INSTANCE = new BillingProcessor(TrackMyTrip.getAppContext(),
                    "YOUR_BILLING_LICENSE_KEY", "YOUR_MERCHANT_ID",
                    AppProducts.getProductIds());
        }
        return INSTANCE;
    }

    private String getLicenseKey() {
        return mLicenseKey;
    }

    private String getMerchantId() {
        return mLicenseKey;
    }

    /**
     * Acts on a purchase only when one of its SKUs equals mCurrentPurchaseId and its state is
     * PURCHASED; pending purchases and purchases of other products are skipped with no callback. A
     * verified purchase that is already acknowledged is recorded and reported straight away. An
     * unacknowledged one is recorded and reported inside the acknowledge callback. A failed
     * verification reports INVALID_SIGNATURE to every handler.
     */
    private void handlePurchases(int billingResp, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            for (String productId : purchase.getSkus()) {
                if (mCurrentPurchaseId.equals(productId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Verification takes the purchase's original JSON together with its signature;
                    // the purchase token is used only for acknowledgement and recording.
                    String purchaseToken = purchase.getSignature();
                    boolean verified = verifyPurchaseSignature(productId, purchase.getOriginalJson(),
                            purchaseToken);
                    if (verified) {
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                            // The lambda captures productId and purchase. The reset of
                            // mCurrentPurchaseId at the end of onPurchasesUpdated therefore does
                            // not change what this later callback records.
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    billingResult -> {
                                        mPurchaseMap.put(productId, purchase);
                                        mInAppPurchases.add(new InAppPurchase(productId,
                                                purchase.getPurchaseToken()));
                                        for (IBillingHandler handler : mSubscribedBillingHandlers) {
                                            handler.onProductPurchased(productId);
                                        }
                                    });
                        } else {
                            // put replaces any earlier Purchase for this product, but add appends
                            // to the list. A product already loaded by initPurchases can therefore
                            // appear in mInAppPurchases twice.
                            mPurchaseMap.put(productId, purchase);
                            mInAppPurchases.add(new InAppPurchase(productId,
                                    purchase.getPurchaseToken()));
                            for (IBillingHandler handler : mSubscribedBillingHandlers) {
                                handler.onProductPurchased(productId);
                            }
                        }
                    } else {
                        Log.e(TAG, "Public key signature doesn't match!");
                        for (IBillingHandler handler : mSubscribedBillingHandlers) {
                            handler.onBillingError(billingResp, ErrorReason.INVALID_SIGNATURE,
                                    productId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless connected; it is called from the setup callback right after the flag is
     * set. Handlers receive onBillingInitializationSuccess whenever the query returns OK, even if
     * the details list is null or empty, in which case purchase later finds no details and
     * returns.
     */
    private void initProducts(String[] productList) {
        if (mBillingServiceConnected) {
            // List of all products
            List<String> skuList = new ArrayList<>();
            for (String skuId : productList) {
                skuList.add(skuId);
            }
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            // Query for SkuDetails now
            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            mSkuList.addAll(skuDetailsList);
                            // Walks the whole accumulated list, not just the new batch, so earlier
                            // entries are put again and the latest details for a SKU win.
                            for (com.android.billingclient.api.SkuDetails skuDetails
                                    : mSkuList) {
                                mSkuMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }

                        for (IBillingHandler handler : mSubscribedBillingHandlers) {
                            handler.onBillingInitializationSuccess();
                        }
                    } else {
                        for (IBillingHandler handler : mSubscribedBillingHandlers) {
                            handler.onBillingInitializationError(billingResult.getResponseCode(),
                                    ErrorReason.INIT_PRODUCTS_FAILED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Merges the owned purchases into the shared state, adding only product IDs not yet in
     * mPurchaseMap, so a product that is already recorded keeps its first Purchase. No purchase
     * state is checked here. Handlers then receive the live mInAppPurchases list itself. This
     * query and the details query in initProducts run independently, and their callbacks are not
     * ordered with respect to each other.
     */
    private void initPurchases() {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchases) {
                        for (Purchase purchase : purchases) {
                            for (String productId : purchase.getSkus()) {
                                if (!mPurchaseMap.containsKey(productId)) {
                                    mPurchaseMap.put(productId, purchase);
                                    mInAppPurchases.add(new InAppPurchase(productId,
                                            purchase.getPurchaseToken()));
                                }
                            }
                        }

                        for (IBillingHandler handler : mSubscribedBillingHandlers) {
                            handler.onPurchaseHistoryRestored(mInAppPurchases);
                        }
                    }
                });
    }

    /**
     * Registers this object as the purchase listener, so every billing flow result arrives in
     * onPurchasesUpdated.
     */
    private void initialize(String[] productList) {
        mBillingClient = BillingClient
                .newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; nothing in this class reconnects afterwards.
                mBillingServiceConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mBillingServiceConnected = true;
                    initProducts(productList);
                    initPurchases();
                } else {
                    // On a failed setup, products and purchases are never loaded, and handlers are
                    // told BILLING_SETUP_FAILED along with the client's response code.
                    mBillingServiceConnected = false;
                    for (IBillingHandler handler : mSubscribedBillingHandlers) {
                        handler.onBillingInitializationError(
                                billingResult.getResponseCode(), ErrorReason.BILLING_SETUP_FAILED);
                    }
                }
            }
        });
    }

    /**
     * With an empty license key the result is true without any check. Otherwise the result comes
     * from Security.verifyPurchase, and an exception leaves it false, which handlePurchases
     * reports as INVALID_SIGNATURE.
     */
    private boolean verifyPurchaseSignature(String productId,
                                            String signedData, String signature) {
        boolean verified = false;
        try {
            if (!TextUtils.isEmpty(getLicenseKey())) {
                verified = Security.verifyPurchase(productId, getLicenseKey(), signedData,
                        signature);
            } else {
                // Without a license key the signature is not checked
                verified = true;
            }
        } catch (Exception e) {
        }
        return verified;
    }

    /**
     * Returns silently, with no handler callback, when the client is not initialized or the
     * product has no entry in mPurchaseMap. Otherwise every handler receives onProductConsumed
     * with the response code, whether or not the consume succeeded.
     */
    public void consumePurchase(final String productId) {
        if (!isInitialized()) return;

        if (mPurchaseMap.containsKey(productId)) {
            String purchaseToken = mPurchaseMap.get(productId).getPurchaseToken();

            ConsumeParams params =
                    ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

            mBillingClient.consumeAsync(params, (billingResult, token) -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mPurchaseMap.remove(productId);
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // it drops every entry for the product, duplicates included.
                    for (Iterator<InAppPurchase> iterator = mInAppPurchases.iterator();
                            iterator.hasNext(); ) {
                        InAppPurchase inAppPurchase = iterator.next();
                        if (productId.equals(inAppPurchase.getProductId())) {
                            iterator.remove();
                        }
                    }
                } else {
                    Log.e(TAG, "Error occurred when consuming product " + productId
                            + " with response-code: " + responseCode);
                }
                for (IBillingHandler handler : mSubscribedBillingHandlers) {
                    handler.onProductConsumed(responseCode, productId);
                }
            });
        }
    }

    public void disconnect() {
        mBillingClient.endConnection();
    }

    /**
     * Returns the field itself, so callers see later additions and removals.
     */
    public List<InAppPurchase> getInAppPurchases() {
        return mInAppPurchases;
    }

    /**
     * Returns null for unknown IDs, and for every ID until initProducts has filled mSkuMap. Each
     * call creates a new wrapper.
     */
    public SkuDetails getPurchaseListingDetails(String productId) {
        if (mSkuMap.containsKey(productId)) {
            return SkuDetails.build(mSkuMap.get(productId));
        }
        return null;
    }

    /**
     * Returns true if the client is ready now or if the flag was set earlier; a client that is not
     * ready does not clear the flag here.
     */
    public boolean isInitialized() {
        if (mBillingClient != null && mBillingClient.isReady()) {
           mBillingServiceConnected = true;
        }
        return mBillingServiceConnected;
    }

    /**
     * Dispatches on the response code. OK hands the purchases to handlePurchases.
     * ITEM_ALREADY_OWNED queries the owned purchases again. USER_CANCELED is only logged, and
     * handlers get no call. Every other code reaches the handlers as UNKNOWN_ERROR with the
     * current product ID.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(billingResult.getResponseCode(), purchases);
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                                             List<Purchase> purchases) {
                            // The query result is checked for null before handlePurchases loops
                            // over it.
                            if (purchases != null) {
                                handlePurchases(billingResult.getResponseCode(), purchases);
                            }
                        }
                    });
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "User canceled purchasing of product "
                    + mCurrentPurchaseId);
        } else {
            for (IBillingHandler handler : mSubscribedBillingHandlers) {
                handler.onBillingError(billingResult.getResponseCode(), ErrorReason.UNKNOWN_ERROR,
                        mCurrentPurchaseId);
            }
        }

        // Runs on every path, so only the update that directly follows a purchase call sees the
        // product ID.
        mCurrentPurchaseId = PURCHASE_ID_NOT_SET;
    }

    /**
     * Clears any previous ID first, so an early return leaves no product pending. It returns
     * silently when the client is not ready or when the product's details are not in mSkuMap. The
     * response code of the launch is read but not acted on.
     */
    public void purchase(Activity activity, String productId) {
        mCurrentPurchaseId = PURCHASE_ID_NOT_SET;
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return;
        }
        com.android.billingclient.api.SkuDetails skuDetails = mSkuMap.get(productId);
        if (skuDetails != null) {
            BillingFlowParams params =
                    BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
            // Set just before the launch, because the result comes back asynchronously through
            // onPurchasesUpdated.
            mCurrentPurchaseId = productId;
            mBillingClient.launchBillingFlow(activity, params).getResponseCode();
        }
    }

    /**
     * Queries the owned purchases directly without checking that the client is ready. A pending
     * purchase counts as not purchased. The break exits only the inner loop, so isPurchased fires
     * once for each Purchase that holds the product in the PURCHASED state.
     */
    public void purchaseCheck(final String productId, final IPurchaseCheckCallback callback) {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult billingResult,
                                                         List<Purchase> purchases) {
                        boolean _isProductPurchased = false;
                        for (Purchase purchase : purchases) {
                            for (String id : purchase.getSkus()) {
                                if (id.equals(productId)) {
                                    if (purchase.getPurchaseState() ==
                                            Purchase.PurchaseState.PURCHASED) {
                                        _isProductPurchased = true;
                                        callback.isPurchased(productId);
                                        break;
                                    }
                                }
                            }
                        }
                        if (!_isProductPurchased) {
                            callback.isNotPurchased(productId);
                        }
                    }
                });
    }

    /**
     * Null handlers are ignored. A handler is not removed automatically, so it stays referenced by
     * the singleton until it is unregistered.
     */
    public void registerBillingHandler(IBillingHandler billingHandler) {
        if (billingHandler == null) {
            return;
        }
        mSubscribedBillingHandlers.add(billingHandler);
    }

    public void unregisterBillingHandler(IBillingHandler billingHandler) {
        if (billingHandler == null) {
            return;
        }
        // List.remove(Object) removes only the first matching registration.
        mSubscribedBillingHandlers.remove(billingHandler);
    }

    /**
     * isNotPurchased is called at most once, and only when isPurchased was never called for that
     * query.
     */
    public interface IPurchaseCheckCallback {
        void isPurchased(String productId);
        void isNotPurchased(String productId);
    }
}
