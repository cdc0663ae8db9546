/*
 * Keeps one app-wide Google Play Billing connection for a remove-ads subscription and turns
 * purchase results into the Constants.blockAds flag plus an IabViewHandler callback. getInstance
 * builds the client and starts its connection. Once setup reports OK, queryPurchases fetches
 * subscription purchases, and those results, like the client's purchase-update events, all go
 * through processPurchase. processPurchase checks signatures, acknowledges valid purchases and
 * reports the outcome to the handler registered with setIabViewHandler. Results that arrive while
 * no handler is set leave blockAds unchanged.
 */
package com.selvario.quran.services;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.selvario.quran.utils.Constants;
import com.selvario.quran.utils.Security;
import com.selvario.quran.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BillingService {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BillingService instance;
    /**
     * Application context, so the singleton does not keep the Activity or other short-lived
     * context it was given alive.
     */
    private Context context;
    private BillingClient billingClient;
    private IabViewHandler iabViewHandler;
    /**
     * Shared query callback that forwards every result to processPurchase.
     */
    private final PurchasesResponseListener purchasesResponseListener = (billingResult, purchases) -> processPurchase(billingResult, purchases);
    /**
     * Limits purchase queries to subscription products and is reused for every query.
     */
    private final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();

    private BillingService(Context context) {
        this.context = context.getApplicationContext();
        initGoogleBilling();
    }

    /**
     * Acts only on a PURCHASED, not yet acknowledged purchase, so pending or already acknowledged
     * ones are skipped. An OK acknowledgement with a handler set blocks ads and reports the
     * subscription as active.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                    Utils.log("acknowledgePurchase: result = " + result);
                    if (iabViewHandler != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Constants.blockAds = true;
                        iabViewHandler.processIabView(true);
                    }
                });
            }
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static synchronized BillingService getInstance(final Context context) {
        if (instance == null) {
            instance = new BillingService(context);
        }
        return instance;
    }

    /**
     * Scans for the first PURCHASED purchase whose signature verifies, acknowledging it if needed.
     * For example, with [PENDING, PURCHASED with a valid signature], the first is skipped, the
     * second sets isValid to true, and blockAds becomes true.
     */
    private void processPurchase(final BillingResult billingResult, final List<Purchase> purchases) {
        Utils.log("processPurchase: " + purchases);
        Utils.log("processPurchase: " + billingResult);
        // A non-OK response code and an empty list are both treated as having no subscription.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
            boolean isValid = false;
            for (final Purchase purchase : purchases) {
                Utils.log("processPurchase: state = " + purchase.getPurchaseState());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    isValid = validatePurchase(purchase);
                    if (isValid) {
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        }
                        // Stopping at the first valid purchase keeps isValid true. Without the
                        // break, a later PURCHASED entry with a bad signature would reset it to
                        // false.
                        break;
                    }
                }
            }
            // The flag and the view are updated only when a handler is registered.
            if (iabViewHandler != null) {
                Utils.log("processPurchase: isPurchaseValid = " + isValid);
                Constants.blockAds = isValid;
                iabViewHandler.processIabView(isValid);
            }
        } else {
            if (iabViewHandler != null) {
                Constants.blockAds = false;
                iabViewHandler.processIabView(false);
            }
        }
    }

    /**
     * Checks the purchase's original JSON against its signature with the given key string.
     */
    private boolean validatePurchase(final Purchase purchase) {
        return Security.verifyPurchaseSignature(
                "YOUR_BASE64_ENCODED_PUBLIC_KEY",
                purchase.getOriginalJson(),
                purchase.getSignature()
        );
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Replaces billingClient with a new client and connects it. Purchase updates go to the
     * listener below, and a successful setup triggers a purchase query so existing subscriptions
     * are picked up.
     */
    public void initGoogleBilling() {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener((billingResult, purchases) -> {
                    Utils.log("BillingClient.newBuilder: " + purchases);
                    // When an update carries no purchase list, the current purchases are queried
                    // instead, so the handler still gets a result.
                    if (purchases == null) {
                        queryPurchases();
                    } else {
                        processPurchase(billingResult, purchases);
                    }
                })
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Utils.log("onBillingSetupFinished");
                // Any other setup code skips the initial query, and the disconnect callback below
                // takes no action.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks for details of the single remove-ads subscription, then launches the purchase flow with
     * the matching product. The outcome of that flow arrives through the update listener set in
     * initGoogleBilling.
     */
    public void initiateSubscriptionPurchase(final Activity activity) {
        Utils.log("initiateSubscriptionPurchase");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            // Nothing is launched on a non-OK code, a null result, or a product without offers.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsResult != null) {
                for (ProductDetails productDetails : productDetailsResult.getProductDetailsList()) {
                    if (productDetails.getProductId().equals(Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID)) {
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                        // Only the first offer's token is used for the flow.
                        if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                            // Получаем этот токен из productDetails
                            BillingFlowParams billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(List.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .setOfferToken(subscriptionOfferDetailsList.get(0).getOfferToken())
                                                            .build()))
                                            .build();
                            billingClient.launchBillingFlow(activity, billingFlowParams);
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing while the client is not ready, in which case no callback fires and the handler
     * is not told anything.
     */
    public void queryPurchases() {
        Utils.log("queryPurchases");
        if (billingClient.isReady()) {
            Utils.log("queryPurchases isReady");
            billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
        }
    }

    public void setIabViewHandler(final IabViewHandler iabViewHandler) {
        this.iabViewHandler = iabViewHandler;
    }

    /**
     * Same query, but runs the runnable after processPurchase has handled the result. If the
     * client is not ready, neither happens.
     */
    public void queryPurchases(final Runnable runnable) {
        Utils.log("queryPurchases");
        if (billingClient.isReady()) {
            Utils.log("queryPurchases isReady");
            billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
                purchasesResponseListener.onQueryPurchasesResponse(billingResult, purchases);
                if (runnable != null) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Receives whether a valid remove-ads purchase exists; it also receives true after a
     * successful acknowledgement.
     */
    public interface IabViewHandler {
        void processIabView(final boolean removeAdsBought);
    }
}
