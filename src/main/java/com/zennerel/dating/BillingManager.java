/*
 * Connects to Play Billing, loads product details for registered SKUs, launches purchases and
 * settles each completed purchase with the server. The connect method builds the client with this
 * class as its purchase-update listener. Add SKUs, then call the query methods once connected, so
 * product details are present before purchase. Completed purchases, from onPurchasesUpdated or
 * queryPurchases, go through handlePurchase and verifyPurchases to the server's addPointsPurchase.
 * Only after an "accepted" reply is the purchase consumed or acknowledged and the points shown.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import api.ApiCallback;
import api.Request;
import api.Response;

import app.response.AddMoneyResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

	/**
	 * Decide how a verified purchase is settled: product ids here are consumed, ids in
	 * subscriptionSkus are acknowledged, and any other id is left as is.
	 */
	private final Set consumableSkus = new HashSet();
	private final Set subscriptionSkus = new HashSet();
	/**
	 * Product id to ProductDetails, filled only by productDetailsListener; launchBillingFlow needs
	 * an entry here to start a purchase.
	 */
	private final Map productDetailsMap = new HashMap();
	/**
	 * Written asynchronously by the connection listener; query methods return silently while it is
	 * false.
	 */
	private boolean connected;
	private BillingClient billingClient;
	private final ProductDetailsResponseListener productDetailsListener = new ProductDetailsResponseListener() {
		// A non-OK result leaves the map unchanged; a repeated product id replaces the earlier
		// details.
		public void onProductDetailsResponse(BillingResult billingResult, List list) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				Iterator iterator = list.iterator();
				do {
					if (!iterator.hasNext())
						break;
					ProductDetails productDetails = (ProductDetails) iterator.next();
					productDetailsMap.put(productDetails.getProductId(), productDetails);
				} while (true);
			}
		}
	};
	private final PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
		public void onQueryPurchasesResponse(BillingResult billingresult, List list) {
			// The response code is not checked; only purchases not yet acknowledged are handled
			// again, so ones already finished are skipped.
			if (list.size() > 0) {
				Iterator iterator = list.iterator();
				do {
					if (!iterator.hasNext())
						break;
					Purchase purchase = (Purchase) iterator.next();
					if (!purchase.isAcknowledged())
						handlePurchase(purchase);
				} while (true);
			}
		}
	};

	/**
	 * Settles each product id in the purchase by its SKU set, ignoring the result callbacks. An id
	 * present in both sets is only consumed, because continue skips the subscription check.
	 */
	private void consumeOrAcknowledge(final Purchase purchase) {
		Iterator iterator = purchase.getProducts().iterator();
		do {
			if (!iterator.hasNext())
				break;
			String productId = (String) iterator.next();
			if (consumableSkus.contains(productId)) {
				billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {

					public void onConsumeResponse(BillingResult billingresult, String s) {
					}
				});
				continue;
			}
			if (subscriptionSkus.contains(productId))
				billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
						new AcknowledgePurchaseResponseListener() {

							public void onAcknowledgePurchaseResponse(BillingResult billingresult) {
							}
						});
		} while (true);
	}

	/**
	 * Reads the account id back from the hex string written by toAccountIdHex, so 255 becomes "ff"
	 * and returns to 255. A null or unparseable string gives -1.
	 */
	private long parseAccountId(String s) {
		if (s == null) {
			return 0xffffffffffffffffL;
		} else {
			long l = 0xffffffffffffffffL;
			try {
				l = Long.parseLong(s, 16);
				return l;
			} catch (NumberFormatException _ex) {
				return l;
			}
		}
	}

	private void handlePurchase(Purchase purchase) {
		// Stays -1 when the purchase has no account identifiers.
		long l = -1L;
		// Only the PURCHASED state (1) goes on to verification; pending purchases return here and
		// arrive again through a later update or query.
		if (purchase.getPurchaseState() != 1)
			return;
		if (purchase.getAccountIdentifiers() != null)
			l = parseAccountId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
		verifyPurchases(purchase, l);
	}

	private String toAccountIdHex(long l) {
		return Long.toHexString(l);
	}

	private void launchBillingFlow(Activity activity, String product, long accountId) {
		ProductDetails productDetails1 = (ProductDetails) productDetailsMap.get(product);
		if (productDetails1 == null) {
			return;
		} else {
			BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
			builder.setProductDetails(productDetails1);
			List list = productDetails1.getSubscriptionOfferDetails();
			if (list != null && list.size() > 0)
				builder.setOfferToken(((ProductDetails.SubscriptionOfferDetails) list.get(0)).getOfferToken());
			BillingFlowParams.ProductDetailsParams productDetailsParams = builder.build();
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
					.setObfuscatedAccountId(toAccountIdHex(accountId)).build();
			billingClient.launchBillingFlow(activity, billingFlowParams);
			return;
		}
	}

	private void queryProductDetails(List list, String productType) {
		// An empty SKU list sends no request; otherwise one Product entry is built per id, all
		// with the given type.
		if (list.size() == 0)
			return;
		Object obj = new ArrayList(list.size());
		for (Iterator iterator = list.iterator(); iterator.hasNext(); ((List) obj).add(QueryProductDetailsParams.Product.newBuilder().setProductType(productType)
				.setProductId((String) iterator.next()).build()))
			;
		billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(((List) obj)).build(), productDetailsListener);
	}

	/**
	 * Sends one addPointsPurchase call per product id, each with the same order id, account id,
	 * token and JSON. Every "accepted" reply settles the whole purchase and, when points are
	 * available, stores them and shows them on a MoneyActivity. Errors and cancels do nothing,
	 * leaving the purchase unacknowledged for a later queryPurchases.
	 */
	private void verifyPurchases(final Purchase purchase, long l) {
		for (Iterator iterator = purchase.getProducts().iterator(); iterator.hasNext(); App.getApiSession().addPointsPurchase((String) iterator.next(),
				purchase.getOrderId(), l, purchase.getPurchaseToken(), purchase.getOriginalJson(), new ApiCallback() {

					public void onCancel(Request request) {
					}

					public void onHttpError(Request request, int i, String s) {
					}

					public void onResponse(Request request, Response response) {
						AddMoneyResponse addMoneyResponse = (AddMoneyResponse) response;
						if ("accepted".equals(addMoneyResponse.getAddMoneyStatus())) {
							consumeOrAcknowledge(purchase);
							if (addMoneyResponse.getAvailable()) {
								App app = App.getInstance();
								int i = addMoneyResponse.getPoints();
								app.getSessionState().setSessionType(i);
								BaseActivity activity = app.getCurrentActivity();
								if (activity instanceof MoneyActivity)
									((MoneyActivity) activity).showPoints(i);
							}
						}
					}

					public void onProgress(Request request, int i, int j) {
					}

					public void onStart(Request request) {
					}
				}))
			;
	}

	public void addConsumableSku(String s) {
		consumableSkus.add(s);
	}

	public void addSubscriptionSku(String s) {
		subscriptionSkus.add(s);
	}

	public void queryPurchases() {
		if (!connected)
			return;
		// Both product types report to the same listener.
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), purchasesListener);
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), purchasesListener);
	}

	public void connect(Context context) {
		// Must run before any other method uses billingClient; connected only turns true once
		// setup finishes with OK.
		billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {

			public void onBillingServiceDisconnected() {
				connected = false;
			}

			public void onBillingSetupFinished(BillingResult billingResult) {
				connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
			}
		});
	}

	public void purchase(Activity activity, String sku, long accountId) {
		// The snackbar does not stop the call: launchBillingFlow itself returns when the details
		// are missing.
		if (!connected || !productDetailsMap.containsKey(sku))
			AppUtils.showSnackbarResId(activity, R.string.billing_not_supported);
		launchBillingFlow(activity, sku, accountId);
	}

	public void onPurchasesUpdated(BillingResult billingResult, List list) {
		// A null list returns at once, and non-OK results are skipped.
		if (list == null) {
			return;
		} else {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				Iterator iterator = list.iterator();
				do {
					if (!iterator.hasNext())
						break;
					Purchase purchase = (Purchase) iterator.next();
					handlePurchase(purchase);
				} while (true);
			}
			return;
		}
	}

	public void queryConsumableDetails() {
		if (!connected)
			return;
		// Copies the set so the query gets a list; results arrive in productDetailsListener.
		queryProductDetails(new ArrayList(consumableSkus), "inapp");
	}

	public void querySubscriptionDetails() {
		if (!connected)
			return;
		queryProductDetails(new ArrayList(subscriptionSkus), "subs");
	}
}
