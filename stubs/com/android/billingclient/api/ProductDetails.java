/*
 * Stand-in for Google Play Billing's ProductDetails: a product on sale. Only a test's store (see
 * BillingClient.testStore) makes one.
 */
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {

    private final String productId;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** subscriptionOfferDetails: null for a one-time product. */
    ProductDetails(String productId, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class SubscriptionOfferDetails {

        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
