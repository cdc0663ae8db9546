// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library 8): it never
// reaches a store and answers unpaid. startConnection succeeds; queryPurchasesAsync returns the
// purchases in testPurchases, which stays empty unless a test fills it; queryProductDetailsAsync
// describes each requested subscription with one offer and a price; launchBillingFlow ends with
// USER_CANCELED and no purchase. Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Purchases that queryPurchasesAsync reports; for tests only. */
    public static final List<Purchase> testPurchases = new ArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * The params are ignored, so pending-purchase support is not recorded anywhere.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the library, build never throws when no listener or pending-purchase support was
         * given.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        MAIN.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * The product type in params is ignored, so every test purchase is returned whatever type is
     * asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        List<Purchase> purchases = new ArrayList<>();
        if (ready) {
            synchronized (testPurchases) {
                purchases.addAll(testPurchases);
            }
        }
        MAIN.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products)
            if (ProductType.SUBS.equals(product.productType))
                details.add(new ProductDetails(product.productId));
        MAIN.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(details)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "no store in this build");
        if (purchasesUpdatedListener != null)
            MAIN.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        return result;
    }

    /**
     * Always answers OK without looking at the token, and marks no purchase as acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        MAIN.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
