// Stand-in for the Play billing library's Purchase: a purchased (state 1), not yet acknowledged product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
	private final String sku;
	private final String purchaseToken;

	Purchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	/** 1 = purchased (the library's PurchaseState.PURCHASED). */
	public int getPurchaseState() {
		return 1;
	}

	public boolean isAcknowledged() {
		return false;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public List<String> getSkus() {
		return Collections.singletonList(sku);
	}
}
