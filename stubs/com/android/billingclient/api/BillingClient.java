/*
 * Stand-in for Google Play Billing's BillingClient. There is no Play store on this machine, so
 * every answer is unpaid: the connection ends BILLING_UNAVAILABLE, nothing is sold or owned and no
 * purchase flow starts. Only a test may put a store behind it, through testStore; nothing in the
 * app or in stubs/ sets that.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    /**
     * For tests only: the store a client talks to once it connects. Null (always, outside tests):
     * no store.
     */
    static Store testStore;

    /**
     * For tests only: what a test's store answers.
     */
    interface Store {

        /** The product on sale under this id and type, or null. */
        ProductDetails getProduct(String productId, String productType);

        List<Purchase> getPurchases(String productType);

        /** The purchases a bought product gives, or null when the buyer cancels. */
        List<Purchase> buy(ProductDetails product, String offerToken, String obfuscatedAccountId);

        /** A purchase is consumed (consume) or acknowledged. */
        void finish(String purchaseToken, boolean consume);
    }

    private final PurchasesUpdatedListener listener;
    private Store store;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingResult result() {
        return new BillingResult(store == null ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        store = testStore;
        stateListener.onBillingSetupFinished(result());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (store != null) {
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails found = store.getProduct(product.productId, product.productType);
                if (found != null) {
                    details.add(found);
                }
            }
        }
        responseListener.onProductDetailsResponse(result(), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = store == null ? Collections.emptyList() : store.getPurchases(params.productType);
        responseListener.onQueryPurchasesResponse(result(), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (store == null) {
            return result();
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        List<Purchase> purchases = store.buy(item.productDetails, item.offerToken, params.obfuscatedAccountId);
        if (purchases == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            listener.onPurchasesUpdated(result(), purchases);
        }
        return result();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (store != null) {
            store.finish(params.purchaseToken, true);
        }
        responseListener.onConsumeResponse(result(), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (store != null) {
            store.finish(params.purchaseToken, false);
        }
        responseListener.onAcknowledgePurchaseResponse(result());
    }
}
