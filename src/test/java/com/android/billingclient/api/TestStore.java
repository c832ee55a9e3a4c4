package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For tests only: a paid store behind the billing stand-in. It sells every product asked for;
 * a purchase stays owned until it is consumed or acknowledged.
 */
public final class TestStore implements BillingClient.Store {

    /** Purchase token → product type, of the purchases not yet consumed or acknowledged. */
    public final Map<String, String> open = new LinkedHashMap<>();
    /** The purchase tokens consumed (inapp) or acknowledged (subs). */
    public final List<String> finished = new ArrayList<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private final Map<String, String> types = new LinkedHashMap<>();

    /** Puts this store behind every billing client that connects from now on. */
    public static TestStore install() {
        TestStore store = new TestStore();
        BillingClient.testStore = store;
        return store;
    }

    public static void remove() {
        BillingClient.testStore = null;
    }

    @Override
    public ProductDetails getProduct(String productId, String productType) {
        types.put(productId, productType);
        return new ProductDetails(productId, "subs".equals(productType)
                ? Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("offer-" + productId)) : null);
    }

    @Override
    public List<Purchase> getPurchases(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (Map.Entry<String, String> e : open.entrySet()) {
            if (e.getValue().equals(productType)) {
                owned.add(purchases.get(e.getKey()));
            }
        }
        return owned;
    }

    @Override
    public List<Purchase> buy(ProductDetails product, String offerToken, String obfuscatedAccountId) {
        String token = java.util.UUID.randomUUID().toString();
        try {
            Purchase purchase = new Purchase(new JSONObject().put("orderId", "order-" + token)
                    .put("productIds", new JSONArray().put(product.getProductId())).put("purchaseToken", token)
                    .put("purchaseState", 1).put("obfuscatedAccountId", obfuscatedAccountId).toString());
            purchases.put(token, purchase);
            open.put(token, types.get(product.getProductId()));
            return Collections.singletonList(purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void finish(String purchaseToken, boolean consume) {
        open.remove(purchaseToken);
        finished.add(purchaseToken);
    }
}
