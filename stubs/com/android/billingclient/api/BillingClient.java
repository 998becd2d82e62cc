// Stand-in for the Play billing library's BillingClient: no network, every answer comes at once
// (synchronously). It answers unpaid: setup succeeds (code 0), the requested products (e.g. "unlock_tasks")
// are listed, and the purchase flow ends as cancelled by the user (code 1, purchases null).
// Only after a test has called setPaidForTest(true) does the flow end paid: code 0 and one purchased,
// unacknowledged purchase of the product; acknowledgePurchase answers code 0.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing.BillingSetupListener;
import app.billing.PurchaseInfo;
import app.billing.SkuDetailsResponseListener;
import billing.AcknowledgeListener;
import billing.PurchaseUpdateListener;

public final class BillingClient {
	private static boolean paidForTest;

	private final PurchaseUpdateListener listener;

	private BillingClient(PurchaseUpdateListener listener) {
		this.listener = listener;
	}

	/** Test hook: only tests call it, the app never does. true makes the purchase flow end paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingSetupListener setupListener) {
		setupListener.onBillingSetupFinished(new BillingResult(0));
	}

	public void endConnection() {
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> skuDetailsList = new ArrayList<>();
		for (String sku : params.getSkusList()) {
			skuDetailsList.add(new SkuDetails(sku));
		}
		responseListener.onSkuDetailsResponse(new BillingResult(0), skuDetailsList);
	}

	/**
	 * The library's version returns a BillingResult; this one returns nothing.
	 */
	public void launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (paidForTest) {
			String sku = params.getSkuDetails().getSku();
			listener.onPurchasesUpdated(new BillingResult(0),
					Collections.singletonList(new Purchase(sku, "stand-in-token-" + sku)));
		} else {
			listener.onPurchasesUpdated(new BillingResult(1), null);
		}
	}

	public void acknowledgePurchase(PurchaseInfo purchaseInfo, AcknowledgeListener acknowledgeListener) {
		acknowledgeListener.onAcknowledged(new BillingResult(0));
	}

	public static final class Builder {
		private PurchaseUpdateListener listener;

		private Builder() {
		}

		public Builder setListener(PurchaseUpdateListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Unlike the library, this builds without a listener or enablePendingPurchases().
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
